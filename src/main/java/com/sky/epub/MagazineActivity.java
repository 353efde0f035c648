/*
 * Shows a fixed-layout EPUB in full screen with read-aloud (media overlay) playback, and keeps its
 * reading position and bookmarks in local storage. onCreate reads the book's name, path, code and
 * start position from the intent extras, builds fv with two content providers and listener
 * delegates, and routes every button and both seek bars to this activity. Page moves reach
 * PageMovedDelegate, which, unless the list panel is open, updates pagePositionInBook, the page
 * counter, the slider and the bookmark icon, and restarts playback from the first parallel.
 * MediaOverlayDelegate highlights each spoken element and turns the page when a page's parallels
 * end, unless CacheDelegate reports caching. The table-of-contents and bookmark lists share
 * listbox, and onPause writes the position and the settings back.
 */
package com.sky.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.common.util.InnBitmapUtil;
import com.skytree.epub.Book;
import com.skytree.epub.CacheListener;
import com.skytree.epub.ClickListener;
import com.skytree.epub.FixedControl;
import com.skytree.epub.KeyListener;
import com.skytree.epub.MediaOverlayListener;
import com.skytree.epub.NavPoint;
import com.skytree.epub.NavPoints;
import com.skytree.epub.PageInformation;
import com.skytree.epub.PageMovedListener;
import com.skytree.epub.PageTransition;
import com.skytree.epub.Parallel;
import com.skytree.epub.SkyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.adapter.BookMarkListAdapter;
import org.bridalor.android.ui.adapter.TableListAdapter;
import org.bridalor.android.ui.util.App_DB;

public class MagazineActivity extends Activity implements View.OnClickListener{
	
	//-- AbookaViewer----------------
	int bookCode;
	/**
	 * Adapter over bookmarkList, built with bookCode and the screen width in pixels.
	 */
	private BookMarkListAdapter bookMarkListAdapter;
	private ListView listview_bookmark;
	private ImageButton btn_media;
	private ImageButton btn_savelist;
	private ImageButton btn_bookmark;
	/**
	 * Playback control panel: btn_media toggles it, and btn_skip and the back key hide it.
	 */
	private LinearLayout mediabox;
	/**
	 * Holds both lists. Its tag is the Integer page index saved when btn_savelist opens it. The
	 * back key, btn_savelist, btn_media and btn_bookmark all return to that page when they close
	 * the panel, while a list item click closes it without using the tag.
	 */
	private LinearLayout listbox;
	/**
	 * Page slider. Once onPageMoved has run, its range is 0 to page count minus one, so its
	 * progress is a 0-based page index.
	 */
	private SeekBar seekbar;
	private TextView tv_page;
	private ImageButton btn_close;
	private Button btn_tap1;
	private Button btn_tap2;
	/**
	 * Last PageInformation passed to onPageMoved. btn_bookmark reuses it as the bookmark record,
	 * so bookmarking does nothing until the first page move.
	 */
	public PageInformation currentPageInfomation = null;
	//-----------------------------
	
	
	FixedControl fv;
	SkyDatabase sd;
	SkySetting setting;
	RelativeLayout ePubView;
	
	//=========================================
	//			Global Varaibles
	//=========================================
	
	double pagePositionInBook;
	String fileName;
	String filePath;
	/**
	 * Last parallel reported as started; playPrev reads its parallelIndex to choose between the
	 * previous parallel and the previous page.
	 */
	Parallel currentParallel;
	
	//=========================================
	//			Play Control  
	//=========================================

	boolean autoStartPlayingWhenNewPagesLoaded = true;
	/**
	 * When true, the end of a page's parallels moves to the next page, and playPrev on the first
	 * parallel moves to the previous page.
	 */
	boolean autoMovePageWhenParallesFinished = true;
	boolean isAutoPlaying = true;
	/**
	 * True between onCachingStarted and onCachingFinished.
	 */
	boolean isCaching = false;
	/**
	 * Set once in onCreate and cleared by the first onPageMoved, which then jumps to the last
	 * page.
	 */
	boolean openAtLastPage = false;

	// for simple ui
	ImageButton prevButton;
	ImageButton stopButton;
	ImageButton nextButton;
	ImageButton playAndPauseButton;
	//-----------------------------
	
	private AudioManager audioManager;
	/**
	 * Filled in onCreate; screenshot scales captures to half of its widthPixels.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();
	// togglableSettings
	boolean isRotationLocked;
	
	// for open&end & bookmark
	//------------------------------------------------------------------------------------
	
	private ListView listview;
	private TableListAdapter tableListAdapter = null;
	/**
	 * Nav points shown by tableListAdapter; initList refills it in place.
	 */
	private ArrayList<NavPoint> navPointList = new ArrayList<NavPoint>();
	/**
	 * Bookmarks shown by bookMarkListAdapter; initBookMark refills it in place.
	 */
	private ArrayList<PageInformation> bookmarkList = new ArrayList<PageInformation>();
	private Button btn_play;
	private Button btn_stop;
	private Button btn_next;
	private Button btn_prev;
	private Button btn_skip;
	
	/**
	 * Logs at warning level under the tag "EPub".
	 */
	private void debug(String string) {
		Log.w("EPub",string);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skyview_magazine);

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// The storage directory is set only when it is still null. It then sits under the app's
		// files directory and this app name, and the PagesCenter image path below is built from
		// it.
		String appName = "bridalor";
		if(SkySetting.getStorageDirectory() == null){
			SkySetting.setStorageDirectory(getFilesDir().getAbsolutePath(),appName);		
		}
		// Applies the keep-screen-on rule once, using the battery level at creation time.
		initScreen();
        sd = new SkyDatabase(this);
		// Loaded here and written back in onPause.
		setting = sd.fetchSetting();
		
		// The intent must carry extras. BOOKNAME and BOOKPATH give the book and its base
		// directory, BOOKCODE keys the database rows, and POSITION is the start page index.
		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("BOOKNAME");
		bookCode = extras.getInt("BOOKCODE");
		pagePositionInBook = extras.getDouble("POSITION");
		filePath = extras.getString("BOOKPATH");
		
		RelativeLayout skyview = (RelativeLayout)findViewById(R.id.skyview);
		
		mediabox = (LinearLayout)findViewById(R.id.mediabox);
		listbox = (LinearLayout)findViewById(R.id.listbox);
		
		btn_close = (ImageButton)findViewById(R.id.btn_close);
		btn_media = (ImageButton)findViewById(R.id.btn_media);
		btn_savelist = (ImageButton)findViewById(R.id.btn_savelist);
		btn_bookmark = (ImageButton)findViewById(R.id.btn_bookmark);
		
		btn_prev = (Button)findViewById(R.id.btn_prev);
		btn_stop = (Button)findViewById(R.id.btn_stop);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_play = (Button)findViewById(R.id.btn_play);
		btn_skip = (Button)findViewById(R.id.btn_skip);
		btn_tap1= (Button)findViewById(R.id.btn_tap1);
		btn_tap2= (Button)findViewById(R.id.btn_tap2);
		
		listview = (ListView)findViewById(R.id.listview);
        
		tv_page = (TextView)findViewById(R.id.tv_page);
		tableListAdapter = new TableListAdapter(MagazineActivity.this, navPointList);
		listview.setAdapter(tableListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Jumps to the chosen entry's page, restarts read-aloud there and closes the
				// panel.
				fv.gotoPage(navPointList.get(position).index);
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				MagazineActivity.this.listbox.setVisibility(View.GONE);
			}
        });
        
        // Separate metrics read only to pass the screen width to the bookmark adapter.
        DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bookMarkListAdapter = new BookMarkListAdapter(this, bookmarkList, bookCode, metrics.widthPixels);
        listview_bookmark = (ListView)findViewById(R.id.listview_bookmark);
		listview_bookmark.setAdapter(bookMarkListAdapter);
		listview_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// chapterIndex holds the 1-based page the bookmark button stored. A bookmark made
				// on index 4 stores 5 and jumps back to index 4.
				fv.gotoPage(bookmarkList.get(position).chapterIndex - 1);
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				MagazineActivity.this.listbox.setVisibility(View.GONE);
			}
		});
        
        seekbar = (SeekBar)findViewById(R.id.seekbar);
		// Placeholder range, replaced by page count minus one on the first page move.
		seekbar.setMax(999);
		seekbar.setOnSeekBarChangeListener(seekChangeListener);
		
		// The volume slider spans the music stream's range and starts at its current level. It
		// shares seekChangeListener with the page slider, and the listener tells them apart by
		// view id.
		SeekBar seek_volume = (SeekBar)findViewById(R.id.seek_volume);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seek_volume.setMax(nMax);
    	seek_volume.setProgress(nCurrentVolumn);
		seek_volume.setOnSeekBarChangeListener(seekChangeListener);
        
		this.btn_close.setOnClickListener(this);
		
		this.btn_media.setOnClickListener(this);
		
		this.btn_savelist.setOnClickListener(this);
		
		this.btn_bookmark.setOnClickListener(this);
		
		this.btn_prev.setOnClickListener(this);
		this.btn_stop.setOnClickListener(this);
		this.btn_next.setOnClickListener(this);
		this.btn_play.setOnClickListener(this);
		this.btn_skip.setOnClickListener(this);
		this.btn_tap1.setOnClickListener(this);
		this.btn_tap2.setOnClickListener(this);

		// Container added to the layout's skyview; fv goes into it.
		ePubView = new RelativeLayout(this) ;
		skyview.addView(ePubView);		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		ePubView.setLayoutParams(rlp);
		 
			String pagesCenterPath = SkySetting.getStorageDirectory()+"/images/"+"PagesCenter.png";
			// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
			Bitmap pagesCenter = BitmapFactory.decodeFile(pagesCenterPath);
			// One provider serves displayed pages and one serves caching. Each gets its own
			// KeyDelegate so both can decrypt content.
			SkyProvider skyProvider = new SkyProvider();
			skyProvider.setKeyListener(new KeyDelegate());
			SkyProvider skyProviderForCache = new SkyProvider();
			skyProviderForCache.setKeyListener(new KeyDelegate());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);			
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = width;
			params.height = getWidth();
			final ClickDelegate cd = new ClickDelegate();
			final PageMovedDelegate pd = new PageMovedDelegate();
			
			this.isRotationLocked = setting.lockRotation;
			
			// Bundle.getInt returns 0 when the key is absent, which selects PageTransition.None.
			final int transitionType = extras.getInt("transitionType");
			// Truncates the position, so 4.0 opens index 4.
			final int startPageIndex = (int)pagePositionInBook;
			// An unread right-to-left book comes with POSITION 1.0: it opens at its last page.
			try {
				openAtLastPage = extras.getBoolean("RTL") && pagePositionInBook == 1.0
						&& AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), bookCode).cm_isRead == 0;
			} catch (Exception e) {
				// A lookup failure leaves openAtLastPage false, so the book opens at
				// startPageIndex.
				e.printStackTrace();
			}
			CacheDelegate ch = new CacheDelegate();
			fv = new FixedControl(this);
			fv.setCacheListener(ch);
			fv.setPagesCenterImage(pagesCenter);
			fv.setBaseDirectory(filePath);
			fv.setBookName(fileName);
			fv.setContentProvider(skyProvider);
			fv.setContentProviderForCache(skyProviderForCache);
			fv.setLayoutParams(params);
			fv.setClickListener(cd);
			fv.setPageMovedListener(pd);
			fv.setTimeForRendering(500);
			fv.setCurlQuality(0.75);
			fv.setAutoScroll(false);
			fv.setNavigationAreaWidthRatio(0.5f);
			fv.setMediaOverlayListener(new MediaOverlayDelegate());
			fv.setSequenceBasedForMediaOverlay(false);
			fv.setLicenseKey("YOUR-LICENSE-KEY");
		
			// 0 gives no animation, 1 gives slide and 2 gives curl; any other value leaves fv's
			// own default transition.
			if(transitionType == 0){
				fv.setPageTransition(PageTransition.None);
			}else if(transitionType == 1){
				fv.setPageTransition(PageTransition.Slide);
			}else if(transitionType == 2){			
				fv.setPageTransition(PageTransition.Curl);
			}
			fv.setSwipeSpeedForPageTransition(0.1f);
			fv.setStartPageIndex(startPageIndex);
			fv.setImmersiveMode(true);	

      ePubView.addView(fv);
		
		// Runs after fv is attached so the whole view tree goes full screen.
		SkyUtility.makeFullscreen(this);
	}

	/**
	 * Saves a PNG thumbnail of the given view for the current page's bookmark in the book's temp
	 * image folder. An IOException is only logged, and other exceptions reach the caller.
	 */
	public void screenshot(View view) throws Exception {
		view.setDrawingCacheEnabled(true);
	    Bitmap bitmap = view.getDrawingCache();
	    OutputStream outStream = null;
	    // The name is the 1-based page, matching the bookmark key: index 4 gives "5.png".
	    String filename = (fv.getPageIndex() + 1) + ".png";
	    try {
			String path = AbookaFilePathUtil.CheckAndBaseTalsaRaTempImagePath(this, (bookCode+""));
	        File rootPath = new File(path);
	        if (!rootPath.exists()) {
	            rootPath.mkdirs();
	        }
	        File fScreenShot = new File(path, filename);
	        // Writes only when no file exists yet, so a page's first capture is kept.
	        if (!fScreenShot.isFile()) {
	        	fScreenShot.createNewFile();	
	        	// Scales to half the screen width, for example 540 pixels on a 1080-pixel-wide
	        	// screen.
	        	bitmap = InnBitmapUtil.resizeBitmapImageFn(bitmap, displayMetrics.widthPixels/2);
	        	outStream = new FileOutputStream(fScreenShot);
	        	bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
		    	outStream.close();
			}
	    }catch (IOException e) {
	        e.printStackTrace();
	    }
	    view.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Three cases. Paused and never started plays from the first parallel; paused after starting
	 * resumes; playing pauses. The play button shows the pause icon whenever playback is left
	 * running.
	 */
	void playAndPause(){
		if (fv.isPlayingPaused() ) {			
			if (!fv.isPlayingStarted()) {
				fv.playFirstParallel();	
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				if (autoStartPlayingWhenNewPagesLoaded) {
					isAutoPlaying = true;
				}
			}else{
				fv.resumePlayingParallel(); 
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				if (autoStartPlayingWhenNewPagesLoaded) {
					isAutoPlaying = true;
				}
			}
		} else {
			fv.pausePlayingParallel();
			btn_play.setBackgroundResource(R.drawable.viewer_media_play);
			if (autoStartPlayingWhenNewPagesLoaded) {
				isAutoPlaying = false;
			}
		}
	}  
		
	/**
	 * Stops read-aloud and removes the highlight; the play button icon is left as it is.
	 */
	void stopPlaying(){
		fv.stopPlayingParallel();
		fv.restoreElementColor();
		if (autoStartPlayingWhenNewPagesLoaded) {
			isAutoPlaying = false;
		}
	} 
	
	/**
	 * Clears the highlight first. Before any parallel has started, or on the first one, it turns
	 * back a page; otherwise it replays the previous parallel.
	 */
	void playPrev(){
		fv.restoreElementColor();
		if (currentParallel == null || currentParallel.parallelIndex == 0) {
			if (autoMovePageWhenParallesFinished) {
				fv.gotoPrevPage();
			}
		} else {
			fv.playPrevParallel();
		}
	}
	
	/**
	 * Clears the highlight, then lets fv advance to the next parallel.
	 */
	void playNext(){
		fv.restoreElementColor();
		fv.playNextParallel();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();  // Always call the superclass method first
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Stores pagePositionInBook as onPageMoved last set it, the shelf's position (every index
			// but 0 shifted up by one, so the last page gives 100%) and page count plus one. A
			// failure is only logged, so the settings save and the playback stop below still run.
			AbookaSQLiteChange_ContentMasterBiz.UpdatePosition(AbookaSQLiteManager.getHelper(getApplicationContext()), bookCode, 1, pagePositionInBook, pagePositionInBook == 0 ? 0 : pagePositionInBook + 1, fv.getPageCount()+1, App_DB.getDateString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the position update even if that failed, and before playback is stopped.
		sd.updateSetting(setting);
		fv.stopPlayingParallel();
		fv.restoreElementColor();


	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate too, so read-aloud begins from the first parallel whenever the
		// screen comes back.
		fv.playFirstParallel();
		btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		debug("onDestroy");
	}
	
	@Override
	public void onBackPressed()
	{	
		// An open list panel closes first and returns to the page saved in its tag. An open media
		// panel closes next. Only when neither is open does the activity finish.
		if(listbox.getVisibility() == View.VISIBLE){
			fv.gotoPage((Integer)listbox.getTag());
			fv.playFirstParallel();
			btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
			listview_bookmark.setVisibility(View.GONE);
			listbox.setVisibility(View.GONE);
		}else if(mediabox.getVisibility() == View.VISIBLE){
			mediabox.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
	
	/**
	 * Drives the highlight and automatic page turning from media overlay playback events.
	 */
	class MediaOverlayDelegate implements MediaOverlayListener{
		public MediaOverlayDelegate()
		{
			super();
		}
		@Override
		public void onParallelStarted(Parallel parallel) {
			// Marks the element being read in yellow and records the parallel for playPrev.
			fv.changeElementColor("#FFFF00",parallel.hash,parallel.pageIndex);
			currentParallel = parallel;
		}

		@Override
		public void onParallelEnded(Parallel parallel) {
			fv.restoreElementColor();			
		}

		@Override
		public void onParallelsEnded() {
			// Clears the highlight once every parallel on the page has ended. It moves on only
			// when not caching, and the new page's onPageMoved restarts playback.
			fv.restoreElementColor();
			
			if (autoStartPlayingWhenNewPagesLoaded) {
				isAutoPlaying = true;			
			}
			if (autoMovePageWhenParallesFinished) {
				if (!isCaching) {
					fv.gotoNextPage();
				}
			}
		}
	}
	
	/**
	 * Supplies decryption keys and the current book to the content providers.
	 */
	class KeyDelegate implements KeyListener
	{
		public KeyDelegate()
		{
			super();
		}

		@Override
		public String getKeyForEncryptedData(String uuidForContent, String contentName,
				String uuidForEpub) {
			// Looks the key up in the application's keyManager using the content and EPUB
			// identifiers.
			return ((BridalorApplication) getApplication()).keyManager.getKey(uuidForContent, uuidForEpub);
		}

		@Override
		public Book getBook() {
			return fv.getBook();
		}
	}
	
	class PageMovedDelegate implements PageMovedListener 
	{
		public PageMovedDelegate()
		{
			super();
		}

		/**
		 * Called for each page move reported by fv.
		 */
		public void onPageMoved(PageInformation arg) {
			
			currentPageInfomation = arg;
			// The flag is cleared before the jump, so the move that follows runs the normal update
			// below.
			if(openAtLastPage){
				openAtLastPage = false;
				fv.gotoPage(fv.getPageCount() - 1);
				return;
			}
			
			// While a list is open, moves don't update the position or slider; read-aloud is
			// stopped instead.
			if(MagazineActivity.this.listbox.getVisibility() == View.VISIBLE){
				stopPlaying();
			}else{
				// Index 0 gives "1/N" and progress 0; index 4 gives position 4, "5/N" and progress 4.
				MagazineActivity.this.pagePositionInBook = arg.pageIndex;
				// Resets the range on every move so the slider matches the current page count.
				MagazineActivity.this.seekbar.setMax(fv.getPageCount() - 1);
				MagazineActivity.this.tv_page.setText((int)(MagazineActivity.this.pagePositionInBook + 1.0) + "/" + fv.getPageCount());   
				MagazineActivity.this.seekbar.setProgress((int)(MagazineActivity.this.pagePositionInBook));
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				MagazineActivity.this.btn_savelist.setVisibility(View.VISIBLE);
				MagazineActivity.this.btn_bookmark.setVisibility(View.VISIBLE);
				// Shows the filled icon when this page has a bookmark.
				MagazineActivity.this.bookMarkBtnInitUi();
			}		
		}

		@Override
		public void onChapterLoaded(int chapterIndex) {
		}
		@Override
		public void onFailedToMove(boolean mayLoadChapter) {
			
		}
	}
	
	class ClickDelegate implements ClickListener
	{
		public ClickDelegate()
		{
			super();
		}

		// A tap inside the page changes nothing here; the buttons stay on screen.
		@Override
		public void onClick(int x, int y) {
		}
	}
	
	/**
	 * Tracks whether fv is caching pages, through isCaching.
	 */
	class CacheDelegate implements CacheListener
	{
		public CacheDelegate()
		{
			super();
		}

		// While pages are cached, the end of read-aloud playback does not turn the page.
		@Override
		public void onCachingStarted(int numberOfUncached) {
			isCaching = true;
		}

		@Override
		public void onCachingFinished(int numberOfCached) {
			isCaching = false;
		}
	}
	
	
	
	
	/**
	 * Setting 0 lets the screen sleep and 3 keeps it on. Settings 1 and 2 keep it on only at 25%
	 * or 50% battery and above. Any other value leaves the window flags unchanged.
	 */
	private void initScreen() {
		
		int n = App_DB.getSettingScreen(MagazineActivity.this);
		switch(n){
			case 0: // sleep
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 1:
				  if(getBatteryPercentage(this) >= 25){
					  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				  }else{
					  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				  }
				break;
			case 2:
				  if(getBatteryPercentage(this) >= 50){
					  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				  }else{
					  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				  }
				break;
			case 3: // always
				  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
		
	}

	private int getBatteryPercentage(Context context) {
		// Registering a null receiver for ACTION_BATTERY_CHANGED just returns the last sticky
		// battery intent.
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Level 40 on scale 100 gives 40, which keeps the screen on under setting 1 but not under
		// setting 2.
		float batteryPct = level / (float) scale;
		return (int) (batteryPct * 100);
	}
	
	/**
	 * Replaces the view's layout params with a fixed frame, measured in pixels from the parent's
	 * top-left.
	 */
	public void setFrame(View view, int x1, int y1, int w, int h){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		param.leftMargin = x1;
		param.topMargin = y1;
		param.width = w;
		param.height = h;
		view.setLayoutParams(param);
	}

	/**
	 * Like setFrame but keeps wrap-content size; any earlier rules or size are dropped.
	 */
	public void setLocation(View view, int x1, int y1){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		param.leftMargin = x1;
		param.topMargin = y1;
		view.setLayoutParams(param);
	}

	public int getDensityDPI(){	
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int density = metrics.densityDpi; 
		return density;
	}
	
	/**
	 * At 480 dpi, 10 dip gives 480 / 240 × 10 = 20 px; the cast truncates fractions.
	 */
	public int getPS(float dip) {					
		int px =(int)(  (float)(getDensityDPI())/240.0f * dip ); // relative to a density of 240
		return px;
	}
	public int getPXFromLeft(float dip) {			
		int ps = getPS(dip);		
		return ps;
	}
	/**
	 * Pixel x measured in from the right edge: at 480 dpi on a 1080-pixel screen, 10 dip gives
	 * 1060.
	 */
	public int getPXFromRight(float dip) {
		int ps = getPS(dip);
		int ms = getWidth() - ps;
		return ms;
	}
	public int getPYFromTop(float dip) {    
		int ps = getPS(dip);
		return ps;
	}
	/**
	 * Pixel y measured up from the bottom edge of the display.
	 */
	public int getPYFromBottom(float dip) {   
		int ps = getPS(dip); 
		int ms = getHeight() - ps;
		return ms;
	}
	public int pxl(float dp) {
		return getPXFromLeft(dp);
	}
	public int pxr(float dp) {
		return getPXFromRight(dp);
	}
	public int pyt(float dp) {
		return getPYFromTop(dp);
	}
	public int pyb(float dp) {
		return getPYFromBottom(dp);
	}
	public int ps(float dp) {
		return getPS(dp);
	}
	/**
	 * Width left after a margin of sdp on each side: at 480 dpi on a 1080-pixel screen, 10 gives
	 * 1080 - 40 = 1040.
	 */
	public int pw(float sdp) {
		int ps = getPS(2*sdp);
		int ms = getWidth() - ps;		
		return ms;
	}
	/**
	 * Left x that centres an item dp wide: at 480 dpi on a 1080-pixel screen, 100 gives 540 - 100
	 * = 440.
	 */
	public int cx(float dp) {		
		int ps = getPS(dp);
		int ms = getWidth()/2 - ps/2;
		return ms;
	}
	
	/**
	 * Display width in pixels from the resources' current metrics.
	 */
	public int getWidth()
	{		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels; 
		return width;		
	}
	 
	public int getHeight()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		return height;
	}

	/**
	 * Returns null when the asset can't be opened or decoded. The stream is closed in every case,
	 * and close errors are ignored.
	 */
	Drawable getDrawableFromAssets(String path){
		Drawable img = null;
		InputStream ims = null;
		
		try {
			ims = getAssets().open(path);
	        img = Drawable.createFromStream(ims, null);
		}
		catch(Exception ex) {
		}
		finally {
			if(ims != null) {
				try {
					ims.close();
				} catch(IOException e) {
				}
			}
		}

		return img;
	}

	/**
	 * Click handler for every button wired in onCreate, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_savelist:
			// Read-aloud stops before the list opens, so highlights don't stay behind the panel.
			if(fv.isPlayingStarted()){
				stopPlaying();
			}
			// The table-of-contents tab is rebuilt and selected each time the panel is toggled,
			// even when it is being closed.
			initList();     
			listview.setVisibility(View.VISIBLE);
			listview_bookmark.setVisibility(View.GONE);
			btn_tap1.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_on));
			btn_tap1.setTypeface(null, Typeface.BOLD);
			btn_tap2.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_off));
			btn_tap2.setTypeface(null, Typeface.NORMAL);
			// A second tap closes the panel and returns to the page saved when it opened.
			if(listbox.getVisibility() == View.VISIBLE){
				fv.gotoPage((Integer)listbox.getTag());
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				listview_bookmark.setVisibility(View.GONE);
				listbox.setVisibility(View.GONE);
			}else{
				// Saves the page to return to before showing the panel.
				listbox.setTag(fv.getPageIndex());
				listbox.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_media:
			if(listbox.getVisibility() == View.VISIBLE){
				fv.gotoPage((Integer)listbox.getTag());
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				listview_bookmark.setVisibility(View.GONE);
				listbox.setVisibility(View.GONE);
			}
			if(mediabox.getVisibility() == View.VISIBLE){
				mediabox.setVisibility(View.GONE);
			}else{
				mediabox.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_bookmark:
			try {
		    	// The capture runs first; its failure is only logged, so the bookmark toggle below
		    	// still happens.
		    	screenshot(this.getWindow().getDecorView());
		    }  catch (Exception e) {
				e.printStackTrace();
		    }
			if(listbox.getVisibility() == View.VISIBLE){
				fv.gotoPage((Integer)listbox.getTag());
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
				listview_bookmark.setVisibility(View.GONE);
				listbox.setVisibility(View.GONE);
			}
			if(mediabox.getVisibility() == View.VISIBLE){				
				mediabox.setVisibility(View.GONE);								
			}
			if(currentPageInfomation != null){
				// Stamps the record with the 1-based page and book code, so toggleBookmark adds or
				// removes the bookmark for this page.
				currentPageInfomation.chapterIndex = fv.getPageIndex() + 1;  // bookmark keyed by 1-based current page
				currentPageInfomation.bookCode = bookCode;
				sd.toggleBookmark(currentPageInfomation);
				bookMarkBtnInitUi();
			}
			break;
		
		case R.id.btn_prev:
			playPrev();
			break;
		case R.id.btn_play:
			playAndPause();
			break;
		case R.id.btn_stop:
			stopPlaying();
			break;
		case R.id.btn_next:
			playNext();
			break;
		case R.id.btn_skip:
			mediabox.setVisibility(View.GONE);
			break;
		case R.id.btn_tap1:
			initList();
			listview.setVisibility(View.VISIBLE);
			listview_bookmark.setVisibility(View.GONE);
			btn_tap1.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_on));
			btn_tap1.setTypeface(null, Typeface.BOLD);
			btn_tap2.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_off));
			btn_tap2.setTypeface(null, Typeface.NORMAL);
			break;
		case R.id.btn_tap2:
			listview_bookmark.setVisibility(View.VISIBLE);
			initBookMark();
			listview.setVisibility(View.GONE);
			btn_tap2.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_on));
			btn_tap2.setTypeface(null, Typeface.BOLD);
			btn_tap1.setBackgroundColor(getResources().getColor(R.color.tab_btn_color_selected_off));
			btn_tap1.setTypeface(null, Typeface.NORMAL);
			break;
		}
	}
	
	private void bookMarkBtnInitUi(){
		// Looks up a bookmark by book and 1-based page, the same key btn_bookmark stores.
		PageInformation pageInformation = sd.fetchBookmarks(bookCode, fv.getPageIndex() + 1);
		if(pageInformation == null){
			btn_bookmark.setBackgroundResource(R.drawable.bookmarkgray2x);
		}else{
			btn_bookmark.setBackgroundResource(R.drawable.bookmark2x);
		}
	}
	
	/**
	 * Refills navPointList from the book's nav map. If the map is null, the previous entries stay,
	 * and the adapter is refreshed either way.
	 */
	private void initList() {
        Book book = fv.getBook();
        NavPoints navPoints = book.navMap;
        if(navPoints != null){
        	navPointList.clear();
        	
        	for(int i=0;i<navPoints.getSize();i++){
        	    NavPoint np = navPoints.getNavPoint(i);
        	    navPointList.add(np);
        	}
        }
		tableListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads every bookmark of this book from SkyDatabase. A null or empty result leaves the list
	 * empty.
	 */
	private void initBookMark(){
		bookmarkList.clear();
		ArrayList<PageInformation> list = sd.fetchBookmarks(bookCode);
		if(list != null && list.size() != 0){
			bookmarkList.addAll(list);
		}
    	bookMarkListAdapter.notifyDataSetChanged();
	}
	
	//-----------------------------------------------------
	// Seekbar Change Listener
	//-----------------------------------------------------
	private SeekBar.OnSeekBarChangeListener seekChangeListener= new SeekBar.OnSeekBarChangeListener()
    {

        @Override

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	// Only the page slider moves pages, and only when the drag ends, so dragging doesn't
        	// load each page passed over.
        	if(seekBar.getId() == R.id.seekbar){
        		fv.gotoPage(seekBar.getProgress());
				fv.playFirstParallel();
				btn_play.setBackgroundResource(R.drawable.viewer_media_pause);
        	}
        }

        @Override

        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        	// Only the volume slider acts on each change. Flag 0 sets the music volume without
        	// showing the system volume panel.
        	if(seekBar.getId() == R.id.seek_volume){
        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        	}
        }
    };
	
	/**
	 * Tints an image button light grey while it is pressed and clears the tint on release.
	 */
	class ImageButtonHighlighterOnTouchListener implements View.OnTouchListener{
		
		final ImageButton button;
		
		public ImageButtonHighlighterOnTouchListener(ImageButton button) {
			this.button = button;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
				button.setColorFilter(Color.argb(155, 220, 220, 220));
			}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				button.setColorFilter(Color.argb(0, 185, 185, 185));
			}
			// Returning false leaves the event unconsumed, so the button's normal click handling
			// still runs.
			return false;
		}
	}
	
}
