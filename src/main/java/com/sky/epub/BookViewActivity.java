package com.sky.epub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.skytree.epub.Book;
import com.skytree.epub.KeyListener;
import com.skytree.epub.PageInformation;
import com.skytree.epub.PageMovedListener;
import com.skytree.epub.ReflowableControl;
import com.skytree.epub.SkyProvider;

import org.bridalor.android.ui.util.App_DB;

/**
 * Reader for reflowable EPUBs; fixed-layout books open in MagazineActivity. POSITION is the place
 * in the book, 0.0 the first page and 1.0 the last, and is saved again when the reader pauses, with
 * the page index as the position the shelf's progress reads, as MagazineActivity stores it.
 */
public class BookViewActivity extends Activity {
	int bookCode;
	String fileName;
	String filePath;
	String title;
	double pagePositionInBook;
	int pageIndex;
	
	ReflowableControl rv;
	TextView tv_page;
	BridalorApplication app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BridalorApplication) getApplication();
		
		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("BOOKNAME");
		bookCode = extras.getInt("BOOKCODE");
		pagePositionInBook = extras.getDouble("POSITION");
		filePath = extras.getString("BOOKPATH");
		title = extras.getString("TITLE");
		
		RelativeLayout ePubView = new RelativeLayout(this);
		
		SkyProvider skyProvider = new SkyProvider();
		skyProvider.setKeyListener(new KeyDelegate());
		rv = new ReflowableControl(this);
		rv.setBaseDirectory(filePath);
		rv.setBookName(fileName);
		rv.setContentProvider(skyProvider);
		rv.setPageMovedListener(new PageMovedDelegate());
		rv.setStartPositionInBook(pagePositionInBook);
		ePubView.addView(rv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		tv_page = new TextView(this);
		tv_page.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_page.setText(title);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ePubView.addView(tv_page, params);
		
		setContentView(ePubView);
		SkyUtility.makeFullscreen(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			AbookaSQLiteChange_ContentMasterBiz.UpdatePosition(AbookaSQLiteManager.getHelper(getApplicationContext()), bookCode, 1, pagePositionInBook, pageIndex == 0 ? 0 : pageIndex + 1, rv.getPageCount()+1, App_DB.getDateString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class KeyDelegate implements KeyListener {
		@Override
		public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub) {
			return app.keyManager.getKey(uuidForContent, uuidForEpub);
		}
		
		@Override
		public Book getBook() {
			return rv.getBook();
		}
	}
	
	class PageMovedDelegate implements PageMovedListener {
		public void onPageMoved(PageInformation pi) {
			pagePositionInBook = pi.pagePositionInBook;
			pageIndex = pi.pageIndex;
			tv_page.setText(title + "  " + (pi.pageIndex + 1) + "/" + rv.getPageCount());
		}
		
		@Override
		public void onChapterLoaded(int chapterIndex) {
		}
		
		@Override
		public void onFailedToMove(boolean mayLoadChapter) {
		}
	}
}
