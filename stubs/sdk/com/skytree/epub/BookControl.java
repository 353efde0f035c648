package com.skytree.epub;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/*
 * Part of the stand-in for the ePub renderer SDK (com.skytree.epub): what its fixed-layout and
 * reflowable controls share. It draws nothing. Once on screen it reads the book and moves to the
 * start page; each page is one item of the book's spine, and every page move tells the page-moved
 * listener. Taps at the left and right edges turn the page.
 */
abstract class BookControl extends View {
	Book book;
	int pageIndex = 0;
	String baseDirectory;
	String bookName;
	SkyProvider contentProvider;
	PageMovedListener pageMovedListener;
	ClickListener clickListener;
	CacheListener cacheListener;
	float navigationAreaWidthRatio = 0.2f;

	BookControl(Context context) {
		super(context);
	}

	/** The page the book opens at, once its page count is known. */
	abstract int startPageIndex();

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setContentProvider(SkyProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setPageMovedListener(PageMovedListener pageMovedListener) {
		this.pageMovedListener = pageMovedListener;
	}

	public Book getBook() {
		if (book == null) {
			book = new Book();
			if (cacheListener != null) {
				cacheListener.onCachingStarted(0);
			}
			try {
				book.load(baseDirectory, bookName);
			} catch (Exception e) {
				Log.w("EPub", "book not read: " + e);
			}
			if (contentProvider != null) {
				contentProvider.setBook(book);
			}
			if (cacheListener != null) {
				cacheListener.onCachingFinished(book.spine.size());
			}
		}
		return book;
	}

	public int getPageCount() {
		return getBook().spine.size();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void gotoPage(int index) {
		if (index < 0 || index >= getPageCount()) {
			if (pageMovedListener != null) {
				pageMovedListener.onFailedToMove(false);
			}
			return;
		}
		pageIndex = index;
		if (pageMovedListener != null) {
			final PageInformation pi = new PageInformation();
			pi.pageIndex = index;
			pi.chapterIndex = index;
			pi.pagePositionInBook = getPageCount() > 1 ? index / (double) (getPageCount() - 1) : 0.0;
			// the listener hears of the move once the page is shown, after the caller's own code
			post(new Runnable() {
				public void run() {
					pageMovedListener.onChapterLoaded(pi.pageIndex);
					pageMovedListener.onPageMoved(pi);
				}
			});
		}
	}

	public void gotoPrevPage() {
		gotoPage(pageIndex - 1);
	}

	public void gotoNextPage() {
		gotoPage(pageIndex + 1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				gotoPage(startPageIndex());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float edge = getWidth() * navigationAreaWidthRatio / 2;
			if (event.getX() < edge) {
				gotoPrevPage();
			} else if (event.getX() > getWidth() - edge) {
				gotoNextPage();
			} else if (clickListener != null) {
				clickListener.onClick((int) event.getX(), (int) event.getY());
			}
			performClick();
		}
		return true;
	}
}
