package com.welvador.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welvador.abooka.AbookaPhotoBookViewer_Activity;

import fi.harism.curl.InnCurlPage;

/**
 * The photo-book viewer's page view. It draws the page textures that the PageProvider hands it
 * (no curl animation: a drag moves the page, and the turn is made when the finger lifts).
 * A tap on the left or right third, or a drag to that side, turns back or forward; a tap in the
 * middle opens the viewer's menu. After each turn the activity's setCurrentIndex is called with
 * CURL_LEFT (1, back) or CURL_RIGHT (2, forward).
 */
public class InnAnimationCurlView extends View {

	/** Hands the view the page count and the textures of each page. */
	public interface PageProvider {
		public int getPageCount();
		public void updatePage(InnCurlPage page, int width, int height, int index);
		public void setLayoutParam(int viewMode);
	}

	/** View mode 1: one page fills the view (comic). */
	private static final int SHOW_ONE_PAGE = 1;
	/** View mode 2: two pages, the back of the previous sheet on the left (photo). */
	private static final int SHOW_TWO_PAGES = 2;

	private static final int CURL_LEFT = 1;
	private static final int CURL_RIGHT = 2;

	private AbookaPhotoBookViewer_Activity mActivity = null;
	private PageProvider mPageProvider = null;
	private int mCurrentIndex = 0;
	private int mViewMode = SHOW_ONE_PAGE;

	// The sheet at mCurrentIndex and the one before it (its back is the left page in mode 2).
	private InnCurlPage mPageCurrent = new InnCurlPage();
	private InnCurlPage mPagePrevious = new InnCurlPage();
	private boolean mPagesLoaded = false;

	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF mDrawRect = new RectF();
	private int mTouchSlop;
	private float mTouchDownX = 0;
	private float mDragX = 0;
	private boolean mIsDragging = false;

	public InnAnimationCurlView(Context context) {
		super(context);
		init(context);
	}

	public InnAnimationCurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InnAnimationCurlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(Color.BLACK);
	}

	public void SetActivity(AbookaPhotoBookViewer_Activity activity) {
		mActivity = activity;
	}

	/**
	 * Binds the provider and shows the page at index. The flag is taken as the callers pass it;
	 * the plain view reloads the pages either way.
	 */
	public void setPageProvider(PageProvider pageProvider, int index, boolean flag) {
		mPageProvider = pageProvider;
		mCurrentIndex = index;
		reloadPages();
	}

	/**
	 * mode is SHOW_ONE_PAGE (1) or SHOW_TWO_PAGES (2). The provider sizes the view for the mode.
	 */
	public void setViewMode(int mode, DisplayMetrics displayMetrics) {
		mViewMode = mode == SHOW_TWO_PAGES ? SHOW_TWO_PAGES : SHOW_ONE_PAGE;
		if (mPageProvider != null) {
			mPageProvider.setLayoutParam(mViewMode);
		}
		reloadPages();
	}

	private void reloadPages() {
		mPagesLoaded = false;
		if (getWidth() > 0 && getHeight() > 0) {
			loadPages();
		}
		invalidate();
	}

	private void loadPages() {
		mPagesLoaded = true;
		mPageCurrent.recycle();
		mPagePrevious.recycle();
		if (mPageProvider == null) return;

		int count = mPageProvider.getPageCount();
		int pageWidth = mViewMode == SHOW_TWO_PAGES ? getWidth() / 2 : getWidth();
		int pageHeight = getHeight();

		if (mCurrentIndex >= 0 && mCurrentIndex < count) {
			mPageProvider.updatePage(mPageCurrent, pageWidth, pageHeight, mCurrentIndex);
		}
		if (mViewMode == SHOW_TWO_PAGES && mCurrentIndex - 1 >= 0 && mCurrentIndex - 1 < count) {
			mPageProvider.updatePage(mPagePrevious, pageWidth, pageHeight, mCurrentIndex - 1);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			loadPages();
			invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mPageCurrent.recycle();
		mPagePrevious.recycle();
		mPagesLoaded = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mPagesLoaded && getWidth() > 0 && getHeight() > 0) {
			loadPages();
		}

		int width = getWidth();
		int height = getHeight();

		canvas.save();
		canvas.translate(mIsDragging ? mDragX : 0, 0);
		if (mViewMode == SHOW_TWO_PAGES) {
			int half = width / 2;
			// The back of a sheet is handed over mirrored, as it is seen through the sheet.
			drawFitted(canvas, mPagePrevious.getTexture(InnCurlPage.SIDE_BACK), 0, 0, half, height, true);
			drawFitted(canvas, mPageCurrent.getTexture(InnCurlPage.SIDE_FRONT), half, 0, width - half, height, false);
		} else {
			drawFitted(canvas, mPageCurrent.getTexture(InnCurlPage.SIDE_FRONT), 0, 0, width, height, false);
		}
		canvas.restore();
	}

	private void drawFitted(Canvas canvas, Bitmap bitmap, int left, int top, int width, int height, boolean mirror) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || width <= 0 || height <= 0) return;

		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		float drawWidth = bitmap.getWidth() * scale;
		float drawHeight = bitmap.getHeight() * scale;
		float x = left + (width - drawWidth) / 2;
		float y = top + (height - drawHeight) / 2;
		mDrawRect.set(x, y, x + drawWidth, y + drawHeight);

		if (mirror) {
			canvas.save();
			canvas.scale(-1, 1, mDrawRect.centerX(), mDrawRect.centerY());
			canvas.drawBitmap(bitmap, null, mDrawRect, mPaint);
			canvas.restore();
		} else {
			canvas.drawBitmap(bitmap, null, mDrawRect, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = event.getX();
			mDragX = 0;
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragX = event.getX() - mTouchDownX;
			if (Math.abs(mDragX) > mTouchSlop) {
				mIsDragging = true;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean wasDragging = mIsDragging;
			float dx = event.getX() - mTouchDownX;
			mIsDragging = false;
			mDragX = 0;
			invalidate();

			int width = getWidth();
			if (wasDragging) {
				// A drag of a fifth of the view turns the page; a shorter one springs back.
				if (dx <= -width / 5f) {
					turnPage(CURL_RIGHT);
				} else if (dx >= width / 5f) {
					turnPage(CURL_LEFT);
				}
			} else {
				float x = event.getX();
				if (x < width / 3f) {
					turnPage(CURL_LEFT);
				} else if (x > width * 2f / 3f) {
					turnPage(CURL_RIGHT);
				} else if (mActivity != null) {
					mActivity.OnClickMenuArea();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			mDragX = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Turns one page (CURL_RIGHT forward, CURL_LEFT back) when there is one, then tells the
	 * activity. In two-page mode the index may reach the count: the back of the last sheet alone.
	 */
	private void turnPage(int curlType) {
		if (mPageProvider == null) return;
		int count = mPageProvider.getPageCount();
		if (curlType == CURL_RIGHT) {
			if (mCurrentIndex >= (mViewMode == SHOW_TWO_PAGES ? count : count - 1)) return;
			mCurrentIndex++;
		} else {
			if (mCurrentIndex <= 0) return;
			mCurrentIndex--;
		}
		reloadPages();
		if (mActivity != null) {
			mActivity.setCurrentIndex(curlType);
		}
	}
}
