/*
 * Shows the e-book home screen: a grid of the newest contents read from SQLite, a row of
 * navigation links, and a context menu overlay that the top-right button or the menu key opens and
 * closes. onCreate wires the views and listeners. Each onResume then runs three steps in order: it
 * checks the launch intent for a splash or a browsable deep link, dispatches any ACTIVITY_NAME
 * extra to another screen, and reloads the grid. onWindowFocusChanged works out how many covers
 * fit across the grid and caches that count in default SharedPreferences under
 * ABOOKA_HOME_MAX_CNT. reloadItems reads that count as the item limit and refills the list shared
 * with the adapter, whose item layouts draw each row's cover and reading progress.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.ui.AbookaItemBookCover_FrameLayout;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnBaseAdapter;
import com.welvador.common.ui.InnBaseAdapter_LinearLayout;
import com.welvador.common.ui.InnBase_GcmActivity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnDisplayInfoUtil;
import com.welvador.common.util.InnSplash_AsynTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.util.App_Config;
import org.bridalor.android.ui.util.App_GenURL;
import org.bridalor.android.ui.util.TalsaRaUtil;

/**
 * 상용 이북 HOME 화면 
 */
public class AbookaMain_Activity extends InnBase_GcmActivity {

	/**
	 * 인탠트로 넘겨받는 실행 정보 키
	 */
	public static final String INDENT_TYPE_RUN_ACTIVITY_NAME				= "ACTIVITY_NAME";
	/**
	 * Read by LoadIntent only when ACTIVITY_NAME is present and is not OPEN_LAST_REGIST_EBOOK; its
	 * value is passed to the online library launcher.
	 */
	public static final String INDENT_TYPE_RUN_ACTIVITY_SUBMENU_NAME		= "ACTIVITY_SUBMENU_NAME";
	public static final String INDENT_TYPE_RUN_ACTIVITY_SUBMENU_PARAM		= "ACTIVITY_SUBMENU_PARAM";
	
	/** LOG TAG */
	private final static String TAG = "inno";
	/**
	 * Used as the prefix of every debug log line and returned by getDebugClassName.
	 */
	private static String CLASS = AbookaMain_Activity.class.getSimpleName();
	/** 디버깅 여부 (배포시 FALSE) */
	private static boolean D = false;
	/** 이 클래스의 브로드케스트 이름 */
	public static final String BROADCAST_MY_NAME = AbookaMain_Activity.class.getName();

	
	/** 화면 UI */
	private GridView ui_gridView = null;
	
	/** 스플래쉬 처리 AsynTask */
	private InnSplash_AsynTask splashTask = null;
	/** 스플래쉬 이미지 */
	private FrameLayout ui_splash_layout = null; 
	

	@Override
	protected String getDebugClassName() {
		return CLASS;
	}

	@Override
	protected String getDebugTagName() {
		return TAG;
	}

	@Override
	protected Boolean getDebugEnable() {
		return D;
	}
	
	@Override
	protected String getNamespace() {
		// Same fully qualified name as BROADCAST_MY_NAME.
		return AbookaMain_Activity.class.getName();
	}
	
	
	/**
	 * Lets anonymous listeners, handlers and inner classes reach the activity, because inside them
	 * plain `this` means the inner object.
	 */
	protected Activity getMyActivity() {
		return this;
	}
	@Override
	public Class<?> getMyActivityClass() {
		return AbookaMain_Activity.class;
	}
	
	@Override
	public String getGcmProjectNumber() {
		// The GCM sender number and registration URL both come from App_Config.
		return App_Config.GCM_PRODUCT_NUMBER;
	}
	@Override
	public String getGcmRegUrl() {
		return App_Config.GCM_REG_URL;
	}
	@Override
	public String getPropertyName_GcmID() {
		// Preference key names handed to the GCM base class for the registration id, app version
		// and sync flag.
		return "CFG_GCM_ID";
	}
	@Override
	public String getPropertyName_GcmAppVer() {
		return "CFG_GCM_APP_VER";
	}
	@Override
	public String getPropertyName_GcmSyncYN() {
		return "CFG_GCM_SYNC_YN";
	}
	@Override
	public String getGcmSendUrl(String regId) {
		// Builds the URL that sends the registration id, from the application context,
		// getGcmRegUrl() and regId.
		return App_GenURL.getGcmUrl(getApplicationContext(), getGcmRegUrl(), regId);
	}

	
	/**
	 * 홈 화면에 보여줄 최대 아이템 개수
	 */
	private int listMaxItemCount = 0;

	/**
	 * Passed to the adapter in onCreate; each map holds one content row under the key "row".
	 * reloadItems clears and refills this same list object instead of replacing it, then notifies
	 * the adapter.
	 */
	private List<HashMap<String, Object>> items= new ArrayList<HashMap<String, Object>>();
	private NewBook_Adapter adapter = null;
	
	
	/**
	 * 콘텍스트 메뉴 레이아웃
	 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;	 	

	
	//--[1. Activity 초기화 및 환경] -----------------------------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 메인 화면 호출
		setContentView(R.layout.activity_home);
		
		// GridView 셋업
		ui_gridView = (GridView) findViewById(R.id.new_book_grid);
		// The adapter is created before any rows are loaded, so the grid starts empty until
		// onResume calls reloadItems.
		adapter = new NewBook_Adapter(getApplicationContext(), items, R.layout.list_home_book_cover);
		ui_gridView.setAdapter(adapter);
		
		
		//-------------------------
		// 콘텍스트 메뉴 만들기
		//-------------------------
		FrameLayout ui_root = (FrameLayout)findViewById(R.id.gnb_context_menu);
		// The menu overlay is built in code, added to the gnb_context_menu container, and inflated
		// by InitUI only after it is attached.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView((View)layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		// Starts hidden; the top-right button, the menu key and the back key toggle or close it.
		layout_ContextMenu.setVisibility(View.INVISIBLE);

		//-------------------------
		// 상단메뉴: 우측버튼 
		//-------------------------
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout)findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				}
				else {
					// The panel is re-positioned 48dp from the top, converted with the current
					// density, each time it opens.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//-------------------------
		// 목록 링크들 
		//-------------------------
		LinearLayout ui_book_list_link = (LinearLayout)findViewById(R.id.book_list_link);
		ui_book_list_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startBookListActivity(AbookaMain_Activity.this);
			}
		});
		
		LinearLayout ui_setting_link = (LinearLayout)findViewById(R.id.setting_link);
		ui_setting_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startSettingActivity(AbookaMain_Activity.this);
			}
		});
		
		LinearLayout ui_library_link = (LinearLayout)findViewById(R.id.library_link);
		ui_library_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startLibraryOnlineActivity(AbookaMain_Activity.this);
			}
		});
		
		LinearLayout ui_localfile_link = (LinearLayout)findViewById(R.id.localfile_link);
		ui_localfile_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startLocalFileListActivity(AbookaMain_Activity.this);
			}
		});
		
		
		//-------------------------
		// 정렬 메뉴 
		//-------------------------
		LinearLayout ui_book_list_orderby_new_link = (LinearLayout)findViewById(R.id.book_list_orderby_new_link);
		ui_book_list_orderby_new_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sort links open the book list with the same arguments except the last one:
				// 1 here, 2 for the recently-read link below.
				AbookaActivityLauncher.startBookListActivity(AbookaMain_Activity.this, 0, "내서재", 
						1, 
						1);
			}
		});
		
		LinearLayout ui_book_group_link = (LinearLayout)findViewById(R.id.book_group_link);
		ui_book_group_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startBookGroupActivity(AbookaMain_Activity.this);
			}
		});
		
		LinearLayout ui_book_list_orderby_read_link = (LinearLayout)findViewById(R.id.book_list_orderby_read_link);
		ui_book_list_orderby_read_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startBookListActivity(AbookaMain_Activity.this, 0, "내서재", 
						1, 
						2);
			}
		});
		

		//-------------------------
		// 만료된 임시파일 모두 삭제
		//-------------------------
		try {
			// Startup continues even if cleaning expired temp files throws; the error is only
			// printed.
			TalsaRaUtil.removeTempFile(getApplicationContext());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		//-------------------------
		// 초기 동작 
		//-------------------------
		ui_splash_layout = (FrameLayout) findViewById(R.id.splash_layout);
		// Hidden by default; CheckIntentForSplash in onResume decides whether to show it.
		ui_splash_layout.setVisibility(View.INVISIBLE);
		
	}
	

	@Override
	protected void onDestroy() {
		// Cancels a running splash task so it stops after the activity is destroyed.
		super.onDestroy();
		
		// 스플래쉬 종료
		if ( splashTask != null ) {
			splashTask.setCancel();
			splashTask = null;
		}
	}

	/**
	 * Handles the launch intent. A MAIN launch shows the timed splash. A browsable VIEW link
	 * either opens the buy list after a delay or imports a download. In both cases the intent is
	 * then replaced by an empty one, so a later onResume does not repeat the work.
	 */
	private void CheckIntentForSplash() {
		/**
		 * 스플래쉬 여부
		 */

		Intent intent = getIntent();
		// With no intent there is nothing to handle, so the splash stays hidden.
		if ( intent == null ) {
			ui_splash_layout.setVisibility(View.INVISIBLE);
			return;
		}
		
		// DEBUG TO SHOW INTENT INFO
		if (D) {
			if ( intent.getAction() != null ) 		Log.v(TAG, CLASS + ", INTENT.ACTION : " + intent.getAction());
			if ( intent.getCategories() != null ) 	Log.v(TAG, CLASS + ", INTENT.CATEGORY : " + intent.getCategories() );
			if ( intent.getData() != null ) 		Log.v(TAG, CLASS + ", INTENT.DATA : " + intent.getData() );
		}
		
		// CHECK MAIN
		if ( intent.getAction() != null && intent.getAction().equals("android.intent.action.MAIN") ) {
			// SPLASH !!!!!!!!!!!
			setIntent(new Intent());			
			// setIntent on the line above runs before LoadIntent in onResume, so a MAIN launch
			// never dispatches ACTIVITY_NAME extras.
			ui_splash_layout.setVisibility(View.VISIBLE);
			if ( splashTask == null ) {
				// The task object is created once and reused while this field is non-null.
				splashTask = new InnSplash_AsynTask(getApplicationContext(), 1000);
			}
			splashTask.execute(ui_splash_layout);
		}
		else if ( intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && intent.getCategories() != null && intent.getCategories().contains("android.intent.category.BROWSABLE") ) {
			final Uri uri = getIntent().getData();
			if ( uri != null ) {
				// The prefix test is case-insensitive, but the parameter is cut from the original
				// string. For example, the prefix followed by "Ab1" passes "Ab1" to the library
				// screen.
				if ( uri.toString().toLowerCase().startsWith(App_Config.DABOOK_APPCALL_SCHEME_BUYLIST) ) {
					ui_splash_layout.setVisibility(View.VISIBLE);
					// 잠시 뒤에 구매 목록 화면으로 이동한다
					Handler intentFilterHandler = new Handler() {
					    @Override
					    public void handleMessage(Message msg) {
					        super.handleMessage(msg);
					        try {
						        ui_splash_layout.setVisibility(View.GONE);
						        // Hides the splash and opens the online library in BUYLIST mode
						        // with the text after the buy-list prefix. Any exception is
						        // printed and swallowed.
						        AbookaActivityLauncher.startLibraryOnlineActivity(AbookaMain_Activity.this.getMyActivity(), "BUYLIST", uri.toString().substring(App_Config.DABOOK_APPCALL_SCHEME_BUYLIST.length()));
					        }
					        catch(Exception ex) {
					        	ex.printStackTrace();
					        }
					    }
					};
					Message msg = new Message();
					// The empty message only triggers handleMessage, 1000 ms later, so the splash
					// stays visible meanwhile.
					intentFilterHandler.sendMessageDelayed(msg, 1000L);
				}
				// 다운로드 스킴 처리
				else if ( uri.toString().toLowerCase().startsWith(App_Config.DABOOK_APPCALL_SCHEME_DOWNLOAD) ) {
					// 파일 가져오기 
					String new_uri = App_Config.DABOOK_SCHEME + uri.toString().substring(App_Config.DABOOK_APPCALL_SCHEME.length());
					// new_uri keeps everything after the first DABOOK_APPCALL_SCHEME.length()
					// characters of the link and puts DABOOK_SCHEME in front. The import screen
					// opens at once, without the splash.
					AbookaActivityLauncher.startImportEbookActivity(this.getMyActivity(), new_uri);
				}
			}
			// Cleared whatever the URI was, so returning to this screen does not reopen the link.
			setIntent(new Intent());
		}
		else {
			// Any other action, including the empty intent left by an earlier pass, hides the
			// splash.
			ui_splash_layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 인탠트 액션을 로딩한다 
	 */
	private void LoadIntent() {
		Intent intent = getIntent();
		// LoadIntent dispatches at most one target per intent, checked in this order:
		// OPEN_LAST_REGIST_EBOOK, then a submenu name for the online library, then any other name
		// through runActivityName.
		if ( intent == null )						return;
		
		String runActivityName = intent.getStringExtra(INDENT_TYPE_RUN_ACTIVITY_NAME);
		// A missing or empty name means no redirect.
		if ( runActivityName == null || runActivityName.equals("") )	return;
		// The extra is removed and the intent stored back before launching, so the redirect fires
		// only once even if onResume runs again.
		intent.removeExtra(INDENT_TYPE_RUN_ACTIVITY_NAME);
		setIntent(intent);
		
		
		//---------------------------------------
		// runActivityName 또는 예외처리 
		//---------------------------------------
		
		
		// 최근 등록된 이북 보기 
		if ( runActivityName.equals("OPEN_LAST_REGIST_EBOOK") ) {
			AbookaActivityLauncher.startLastRegistContentViewerActivity(AbookaMain_Activity.this);
			return;
		}

		// Despite the variable name, this is the SUBMENU_NAME extra; it is also removed before
		// use.
		String runActivityParams = intent.getStringExtra(INDENT_TYPE_RUN_ACTIVITY_SUBMENU_NAME);
		if ( runActivityParams != null && ! runActivityParams.equals("") ) {
			intent.removeExtra(INDENT_TYPE_RUN_ACTIVITY_SUBMENU_NAME);
			setIntent(intent);
			AbookaActivityLauncher.startLibraryOnlineActivity(AbookaMain_Activity.this, runActivityParams);
			return;
		}
		
		// 나머지
		AbookaActivityLauncher.runActivityName(AbookaMain_Activity.this, runActivityName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 스플래쉬 시작
		CheckIntentForSplash();

		// 인탠트 액션을 로딩한다 
		LoadIntent();
		
		// 리스트 다시 읽기
		reloadItems();
	}


	//--[2. 콜백함수 재정의] -----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// The menu key toggles the overlay exactly like the top-right button and is always
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			}
			else {
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}
			isConsumed = true;
		}
		else {
			// Other keys keep their default handling.
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	
	@Override
	public void onBackPressed() {
		// 메뉴가 열려 있으면,
		if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
			layout_ContextMenu.setVisibility(View.INVISIBLE);
		}
		else {
			finish();
		}
	}
	
	private void openEbook(Intent intent) {
		startActivity(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 컬럼 개수 조회 하기 
		int saved_listMaxItemCount = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ABOOKA_HOME_MAX_CNT", -1);
		if ( saved_listMaxItemCount == -1 ) {
			// Integer division of the grid width by one 86dp cell. For example, a 1080px grid with
			// 86dp equal to 258px gives 4.
			saved_listMaxItemCount = ui_gridView.getWidth() / InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 86);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putInt("ABOOKA_HOME_MAX_CNT", saved_listMaxItemCount);
			editor.commit();
		}
		
		// listMaxItemCount starts at 0, so the first focus change reloads unless the saved count
		// is 0. Later calls reload only if the stored value differs.
		if ( saved_listMaxItemCount != listMaxItemCount ) {
			listMaxItemCount = saved_listMaxItemCount;
			reloadItems();
		}
	}
	
	
	//--[3. 리스트 처리 함수] ----------------------------------------------------------------------------------------------------------------
	/**
     * 홈 화면에 보여줄 최신 콘텐츠 목록을 다시 읽어 화면에 로딩한다.
     */
	private void reloadItems() {
		// The limit comes from preferences rather than listMaxItemCount. Before the first focus
		// change stores it, the -1 default falls back to 3 items.
		try {
			// 리스트 지우기 
			items.clear();
			
			// 컬럼 개수 조회 하기 
			int maxItemCount = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ABOOKA_HOME_MAX_CNT", -1);
			if ( maxItemCount == -1 ) {
				maxItemCount = 3;
			}
		
			// 최신 콘텐츠를 가져온다 
			ArrayList<AbookaSQLiteView_ContentBizRow> valueRows = AbookaSQLiteView_ContentBiz.getNewContents_ForHome(
	    			AbookaSQLiteManager.getHelper(getApplicationContext()),
	    			maxItemCount);
			
			// A null result leaves the list empty, but the adapter is still notified so the grid
			// clears.
			if ( valueRows != null ) {
				for(int i=0; i<valueRows.size(); i++) {
	    	    	AbookaSQLiteView_ContentBizRow row = valueRows.get(i);	    	
	    	    	
	    	    	HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("row", row);
					
					items.add(map);
				}		
				
				adapter.notifyDataSetChanged();
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// On failure the list is emptied, since removeAll on itself removes every element, and
			// the grid is redrawn with no items rather than a partial list.
			InnExceptionLog.LogStackTrace(ex);
			
			// 에러가 날 경우에는 지우고 넘어간다 
			items.removeAll(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	//--[내부 클래스] --------------------------------------------------------------------------------------------------------------------

	private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout {
		
		/**
		 * The inflated gnb_root panel that setStartTopPx aligns to the right edge at the given top
		 * offset.
		 */
		private LinearLayout ui_context_menu = null;
		
		private RelativeLayout	ui_gnb_menu_view_list_btn = null;			// 목록 보기 버튼
		private RelativeLayout	ui_gnb_menu_view_thumbnail_btn = null;		// 툼네일 보기 버튼 
		private RelativeLayout	ui_gnb_menu_order_new_btn = null;			// 최신순 버튼
		private RelativeLayout	ui_gnb_menu_order_read_btn = null;			// 최근 본것 버튼
		private RelativeLayout	ui_gnb_menu_order_title_btn = null;			// 책제목 버튼 
		private RelativeLayout	ui_gnb_menu_navi_home_btn = null;			// 홈 버튼
		private RelativeLayout	ui_gnb_menu_navi_mybooks_btn = null;		// 내 책 목록 버튼
		private RelativeLayout	ui_gnb_menu_navi_group_btn = null;			// 책 그룹 보기 버튼
		private RelativeLayout	ui_gnb_menu_navi_setting_btn = null;		// 환경설정 버튼 
		private LinearLayout	ui_gnb_menu_view_mode_layer = null;			// 보기 모드 전환 버튼
		private RelativeLayout	ui_gnb_menu_navi_library_btn = null;		// 라이브러리 보기 버튼
		
		
		//--[1. 생성자] --------------------------------------------------------------------------------------
		public ContextMenu_FrameLayout(Context context) {
			super(context);
		}
		
		public ContextMenu_FrameLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		
		//--[2. 메뉴 가리기] --------------------------------------------------------------------------------------
		private void hideLayer() {
			// Hides the whole overlay, including the outer frame that catches outside taps.
			setVisibility(View.INVISIBLE);
		}
		
		//--[3. 메뉴 위치 조정 및 자식 설정 ] --------------------------------------------------------------------------------------
		/**
		 * 콘텍스트 메뉴의 시작 위치를 설정한다
		 */
		public void setStartTopPx(int startTopPx) {
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}

		/**
		 * Must be called after this frame is attached. The inflated view is added before any
		 * findViewById call, because those look up the new buttons inside it.
		 */
		public void InitUI(Context context) {
			//-------------------------------------------------
			// 		콘덱스트 메뉴 만들기 
			//-------------------------------------------------
			LayoutInflater inflaterGnb = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated through the outer activity's application and with no parent, then added to
			// this frame explicitly.
			View view = inflaterGnb.inflate(R.layout.context_gnb, null);
			addView(view);
			
			// 바깥쪽을 눌렀을 때에 콘텍스트 가는 것 처리 
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks on the frame itself, outside the panel, close the menu.
					if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
						layout_ContextMenu.setVisibility(View.INVISIBLE);
					}
				}
			});
				
			ui_context_menu 	= (LinearLayout) findViewById(R.id.gnb_root);
			
			// 상단메뉴: 보기 방식 선택 버튼
			ui_gnb_menu_view_list_btn 		= (RelativeLayout)findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_view_thumbnail_btn);
	
			// 상단메뉴: 정렬 버튼
			ui_gnb_menu_order_new_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_title_btn);
	
			// 상단메뉴: 탭 버튼
			ui_gnb_menu_navi_home_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_setting_btn);
			
			// 상단메뉴: 보기 설정 
			ui_gnb_menu_view_mode_layer 	= (LinearLayout) findViewById(R.id.gnb_menu_view_mode_layer);
			
			// 상단메뉴: 라이브라리 설정 
			ui_gnb_menu_navi_library_btn 	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_library_btn);
			
			
			// ---------------------------------------------------------------------- 
			// 			설정 가리기 
			// ---------------------------------------------------------------------- 
			// 목차권 보기 설정은 빼버리자 
			ui_gnb_menu_view_mode_layer.setVisibility(View.GONE);
			
			// 정렬 버튼도 빼버리자 
			ui_gnb_menu_order_new_btn.setVisibility(View.GONE);
			// The three sort buttons are found but always hidden here, so only the navigation tabs
			// stay usable.
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setVisibility(View.GONE);
	
			
			// ---------------------------------------------------------------------- 
			// 			이벤트 처리 
			// ---------------------------------------------------------------------- 
			//- 상단메뉴: 탭 버튼 ----------
			// Tab: 홈
			ui_gnb_menu_navi_home_btn.setOnClickListener(new OnClickListener() {
				// Each tab listener hides the menu first, then launches its screen.
				@Override
				public void onClick(View v) {
					// 메뉴 감추기
					hideLayer();
					
					// 메인 액티비티 실행하기 
					AbookaActivityLauncher.startMainActivity(AbookaMain_Activity.this.getMyActivity());
				}
			});
			
			// Tab: 목록
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 메뉴 감추기
					hideLayer();
					
					// 책 목록 실행하기 
					AbookaActivityLauncher.startBookListActivity(AbookaMain_Activity.this.getMyActivity());
				}
			});
	
			// Tab: 그룹
			ui_gnb_menu_navi_group_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 메뉴 감추기
					hideLayer();
					
					// 책 그룹 실행하기 
					AbookaActivityLauncher.startBookGroupActivity(AbookaMain_Activity.this.getMyActivity());
				}
			});
	
			// Tab: 라이브러리
			ui_gnb_menu_navi_library_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 메뉴 감추기
					hideLayer();
					
					// 구매 목록 열기 
					AbookaActivityLauncher.postMainActivity(AbookaMain_Activity.this.getMyActivity(), "BUYLIST");
				}
			});
			
			// Tab: 환경설정
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 메뉴 감추기
					hideLayer();
					
					// 환경설정 실행하기 
					AbookaActivityLauncher.startSettingActivity(AbookaMain_Activity.this.getMyActivity());
				}
			});
		}
	}	
	
	//--[Abooka Main List Adapter] ----------------------------------------------------------------------------------------------------------------
	private class NewBook_Adapter extends InnBaseAdapter {
		
		
		public NewBook_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}

		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			// Creates the per-position item layout; row binding happens in setDataAndInitUI.
			return new NewBook_LinearLayout(c, adapter, resourceLayoutId, position);
		}
	}
	
	/**
	 * 홈 화면 새 책 아이템 레이아웃
	 */
	private class NewBook_LinearLayout extends InnBaseAdapter_LinearLayout {
		/**
		 * Captured by the cover click listener, so a click opens the row bound most recently into
		 * this layout.
		 */
		private AbookaSQLiteView_ContentBizRow row = null;
		
		public NewBook_LinearLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			super(c, adapter, resourceLayoutId, position);
		}

		@Override
		public void setDataAndInitUI(Context c, int position) {
			try {
				// Reads the map from the activity's adapter at this position and takes its "row"
				// entry, as stored by reloadItems.
				row = (AbookaSQLiteView_ContentBizRow) AbookaMain_Activity.this.adapter.getItem(position).get("row");
				if (D) Log.v(TAG, CLASS + ", setDataAndInitUI " + row.cm_contentId);

				
				// 커버 이미지 보여주기 
				AbookaItemBookCover_FrameLayout coverUI = (AbookaItemBookCover_FrameLayout) findViewById(R.id.abooka_item_book_cover);
				coverUI.InitUI(row);
				coverUI.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AbookaActivityLauncher.startViewerActivity(AbookaMain_Activity.this, row);
					}
				});

				// 커버 이미지 UI 처리 
				ImageView ui_cover_check_off = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_off);
				ImageView ui_cover_check_on = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_on);
				ProgressBar ui_cover_progress = (ProgressBar) coverUI.findViewById(R.id.abooka_cover_progress);

				// 책 체크 아이콘은 사용하지 않음
				ui_cover_check_on.setVisibility(View.INVISIBLE);
				ui_cover_check_off.setVisibility(View.INVISIBLE);

				
				// 읽은 위치가 없으면 진행률을 표시하지 않는다 
				if ( row.cm_positionRate.equals("") ) {
					ui_cover_progress.setVisibility(View.INVISIBLE);
				}
				else {
					// "현재/전체" 형식의 읽은 위치로 진행률 표시 
					try {
						ui_cover_progress.setVisibility(View.VISIBLE);
						
						String[] arrPageInfo = row.cm_positionRate.split("/");
						
						// Values are zero-based: "5/20" gives max 19 and progress 4. The
						// setProgress call then replaces the increment. A value without "/" or
						// with non-numbers hides the bar in the catch below.
						ui_cover_progress.setMax(Integer.valueOf(arrPageInfo[1])-1);
						ui_cover_progress.incrementProgressBy(1);
						ui_cover_progress.setProgress(Integer.valueOf(arrPageInfo[0])-1);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						InnExceptionLog.LogStackTrace(ex);
						ui_cover_progress.setVisibility(View.INVISIBLE);
					}
				}
				
				
				// 커버 이미지 설정 
				coverUI.setCoverImage();
			}
			catch(Exception ex) {
				// Failures are logged and the item is left partly bound; the grid keeps drawing
				// the other items.
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	}
}
