/*
 * Hosts the online library store in a WebView and routes each link by its scheme: phone, SMS, mail
 * and store links go to other apps, login callbacks reopen the store through the main activity,
 * and download links import a book into the user's shelf through AbookaFileImport_AsynTask.
 * onCreate picks the start page from the ACTIVITY_SUBMENU_NAME extra and builds every store URL
 * through getTargetURL, which records the requested constant in strOriginalTargetURL for the
 * showLoginOK handler to use after a login. A shared loading dialog, dlgLoading, is shown before
 * http loads and cancelled in onPageFinished, while a second dialog, dlgFileImport, tracks an
 * import and stops the task when it is dismissed. The inner ContextMenu_FrameLayout is an overlay
 * menu toggled by the menu button or the Menu key. FileImportUtil owns the three handlers through
 * which the import task reports progress, success and failure.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.util.AbookaFileImport_AsynTask;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.ui.InnWebView;
import com.welvador.common.util.InnDisplayInfoUtil;
import com.welvador.common.util.InnNetworkStatusUtil;

import org.bridalor.android.ui.util.App_Config;
import org.bridalor.android.ui.util.App_GenURL;
import org.bridalor.android.ui.util.App_WebReturn;

public class AbookaLibraryOnline_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	private static String CLASS = "AbookaLibraryOnline_Activity";
	private static boolean D = false;	
	
	protected String getDebugClassName() { return CLASS; }
	protected String getDebugTagName() { return TAG;}
	protected Boolean getDebugEnable() { return D; }	
	
	/**
	 * The fully qualified class name, returned by getNamespace.
	 */
	public static final String BROADCAST_MY_NAME = AbookaLibraryOnline_Activity.class.getName();
	public static final String SUBMENU_NAME_HOME = "HOME";
	public static final String SUBMENU_NAME_CATEGORY = "CATEGORY";
	public static final String SUBMENU_NAME_SEARCH = "SEARCH";
	public static final String SUBMENU_NAME_BUYLIST = "BUYLIST";	
	
	/**
	 * Loaded when there is no network, so the WebView shows an empty page instead of the store.
	 */
	private static String URL_BLANK = "about:blank";
	
	@Override
	protected String getNamespace() {
		return BROADCAST_MY_NAME;
	}
	
	protected Activity getMyActivity() {
		return this;
	}
	
	private InnWebView ui_webview = null;
	
	// 파일 가져오기 관련
	private FileImportUtil mFileImport = new FileImportUtil();	
	/**
	 * The running import; there is at most one, because FileImportOneFile cancels and clears any
	 * previous task before starting another, and onDestroy and the import dialog's dismiss
	 * listener also cancel it.
	 */
	private AbookaFileImport_AsynTask epubTask = null;	
    
	// 도서관
	private AbookaLoading_Dialog dlgLoading = null;
	/**
	 * Progress dialog for imports, created on the first import and reused afterwards; cancelling
	 * or dismissing it stops epubTask through the listener set in FileImportOneFile.
	 */
	private AbookaLoading_Dialog dlgFileImport = null;
	private String strOriginalTargetURL = ""; // 웹이동 실패 시 로그인 후 돌아 갈 곳
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_online);
		
		// 파일 가져오기 관련 --
		mFileImport.Init();
		// 파일 가져오기 관련 --		
		
		FrameLayout ui_root = (FrameLayout) this.findViewById(R.id.gnb_context_menu);
  		// The overlay is added on top of the gnb_context_menu frame and starts hidden; InitUI must
  		// run before setStartTopPx or any menu button is used, since it inflates the views they
  		// look up.
  		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
  		ui_root.addView(layout_ContextMenu);
  		layout_ContextMenu.InitUI(getApplicationContext());
  		layout_ContextMenu.setVisibility(View.INVISIBLE);		
		
		// -------------------------------------------------------------------------------------------
		// GNB 메뉴 & 뒤로 버튼
		// -------------------------------------------------------------------------------------------		
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout)findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(layout_ContextMenu.getVisibility() == View.VISIBLE)
				{
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				}else{
					// Each time the menu opens, it is placed 48 dp from the top, converted to
					// pixels with the screen density.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}				
			}
		});
		
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout)findViewById(R.id.gnb_prev_btn);
		ui_gnb_prev_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Goes through onBackPressed so this button behaves like the Back key: it closes
				// the menu, steps back in web history, or finishes.
				onBackPressed();
			}
		});

		ui_webview = (InnWebView) this.findViewById(R.id.webview);
		ui_webview.InitDefaultSetting(getApplicationContext());		
		// An empty subclass of InnWebView's chrome client, used only for its inherited behaviour.
		ui_webview.setWebChromeClient(new InnWebView.InnWebChromeClient() {
			
		});
		
		ui_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// dlgLoading stays null when the activity started offline, so every use of it
				// checks for null first.
				if (dlgLoading != null ) {
					dlgLoading.cancel();
				}
				try {
					String pageTitle =  view.getTitle();
					TextView ui_txt_title = (TextView)findViewById(R.id.gnb_txt_title);
					if(ui_txt_title != null)
					{
						if(pageTitle != null && pageTitle.trim().length() > 0 )
						{
							ui_txt_title.setText(view.getTitle().trim());
						}else{
							// The fallback title is used when the page title is null or blank; for
							// example, a title of three spaces trims to an empty string and lands
							// here.
							ui_txt_title.setText("도서관");
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false; // false 경우 해당 url을 읽음, true 경우 외부앱을 호출하기 위해 사용한다.
	 			// The sms, tel and mailto checks use this lower-cased copy, so "TEL:" matches too;
	 			// market:, openview: and the store web addresses are matched case-sensitively
	 			// against the original url.
	 			String url_lowerCase = url.toLowerCase();
				
	             // Scheme에 따른 분석
	            if (url_lowerCase.startsWith("sms:")) {
	             	// If no app handles the intent, the exception is swallowed and the link is
	             	// still consumed, because control falls through to return true.
	             	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	 				try {
	 					startActivity(i);
	 				} catch (ActivityNotFoundException e) {
	 				}
	             	
	             } else if (url_lowerCase.startsWith("tel:")) {
	 				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	 				try {
	 					startActivity(i);
	 				} catch (ActivityNotFoundException e) {
	 				}
	 				
	 			} else if (url.startsWith("market:")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}

				} else if (url.startsWith("openview:")) {
	 				// Everything after the openview: prefix is opened with ACTION_VIEW in an
	 				// outside app rather than in this WebView; unlike the sms, tel and market
	 				// cases, no exception is caught here.
	 				Intent i = new Intent(Intent.ACTION_VIEW, Uri
	 						.parse(url.substring("openview:".length())));
	 				startActivity(i);
					
	 			} else if( (url.startsWith("http://market.android.com/") || url.startsWith("https://market.android.com/"))
	 					|| (url.startsWith("http://play.google.com/") || url.startsWith("https://play.google.com/")) ) {					
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					
				} else if (url_lowerCase.startsWith("mailto:")) {
 					String[] email = url.split(":", -1);
 					Intent i = new Intent(Intent.ACTION_SEND);
 					i.setType("text/plain");
 					i.putExtra(Intent.EXTRA_EMAIL, new String[] { email[1] });
 					startActivity(i);
 					
				} else if(url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_LOGIN)) {
					// processLogin judges from the callback url whether login succeeded; only then
					// is showLoginOK sent, and it reopens the page that was last requested.
					if(App_WebReturn.processLogin(getApplicationContext(), url)) {
						showLoginOK.sendEmptyMessage(0);
					}		
		
				} else if(url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_DOWNLOAD)) {
					try
					{
						// The whole callback url is passed on, and FileImportOneFile turns it into
						// task parameters through App_WebReturn.getDownloadParams; any exception
						// shows the failure toast instead of a dialog.
						mFileImport.FileImportOneFile(url);	
					}catch(Exception ex)
					{
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), "등록에 실패하였습니다.", Toast.LENGTH_LONG).show();
					}
				} else {
	            	// Only urls starting with http show the loading dialog, which onPageFinished
	            	// cancels again; other unrecognised schemes return false without a dialog.
	            	if(url_lowerCase.toLowerCase().startsWith("http")) {
	            		if (dlgLoading != null ) {
	            			dlgLoading.show();
	            			dlgLoading.isBlockBackPressed = true;
	            			dlgLoading.InitUI();
	            			dlgLoading.ui_title_layer.setVisibility(View.GONE);
	            			dlgLoading.ui_progress_text.setText("페이지를 로딩중 입니다.");
	            			// Back while loading asks through CancelLoading whether to stop, then
	            			// cancels this dialog at once, whatever the answer.
	            			dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener(){
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (event.getAction() == KeyEvent.ACTION_DOWN) {
										switch (keyCode) {
										case KeyEvent.KEYCODE_BACK: {
											CancelLoading();
											dlgLoading.cancel();	
											break;
										}
										}
									}
									return false;
								}}
	            			);
	            		}
	            	}
	            	// Returning false lets the WebView load the url itself.
	            	return ret;
	            }

	            // Each branch above hands the url to another app or to app code, so the WebView
	            // must not load it.
	            return true;
			}	
		});	
		
		// A result of 0 shows the not-connected toast and a blank page; any value other than 0 or
		// 1 shows the mobile-data toast; every value except 0 goes on to load the store.
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(getApplicationContext());
		if(connType == 0) {
			Toast.makeText(getApplicationContext(), "현재 네트워크에 연결되어 있지 않습니다.", Toast.LENGTH_LONG).show();
			ui_webview.loadUrl(URL_BLANK);
		}else if(connType != 1) {
			Toast.makeText(getApplicationContext(), "이동통신사의 3G/4G로 연결되어 있습니다.", Toast.LENGTH_LONG).show();
		}
		
		if(connType != 0 ) {
			
			// The loading dialog is created only on this connected path, which is why dlgLoading
			// can stay null for the whole life of an offline start.
			if(dlgLoading == null)
				dlgLoading = new AbookaLoading_Dialog(this);
			dlgLoading.show();
			dlgLoading.isBlockBackPressed = true;
			dlgLoading.InitUI();
			dlgLoading.ui_title_layer.setVisibility(View.GONE);
			dlgLoading.ui_progress_text.setText("페이지를 로딩중 입니다.");
			dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK: {
							// This first Back handler asks whether to go home and finishes the
							// activity on confirm; the listener set after the start page load
							// replaces it.
							new AlertDialog.Builder(getApplicationContext())
							.setIcon(R.drawable.ic_launcher)
							.setTitle(R.string.app_name)
							.setMessage("홈으로 가시겠습니까?")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AbookaLibraryOnline_Activity.this.finish();
								}
							})
							.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();							
							break;
						}
						}
					}
					return false;
				}}
			);		
			
			Intent intent = this.getIntent();
			if(intent != null)
			{		
				String subMenuName = intent.getStringExtra("ACTIVITY_SUBMENU_NAME");
				String subMenuParam = intent.getStringExtra("ACTIVITY_SUBMENU_PARAM");
				
				if(subMenuName != null && !subMenuName.equals("")) {				
					// The extras are removed and the intent is put back, so later reads of
					// getIntent() no longer carry the sub-menu request; the param is removed only
					// when it is non-empty.
					intent.removeExtra("ACTIVITY_SUBMENU_NAME");
					if(subMenuParam != null && !subMenuParam.equals(""))
						intent.removeExtra("ACTIVITY_SUBMENU_PARAM");
					setIntent(intent);	
					
					// 모바일 도서관으로 전송 또는 이동
					if(subMenuName.equals(SUBMENU_NAME_CATEGORY)) {
						ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_CATEGORY));															
					} else if(subMenuName.equals(SUBMENU_NAME_SEARCH)) {
						ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_SEARCH));													
					} else if(subMenuName.equals(SUBMENU_NAME_BUYLIST)) {
						// A non-empty param loses its first character and the rest is appended
						// after "&"; for example, "?page=2" becomes "&page=2" at the end of the
						// buy-list url.
						if(subMenuParam != null && !subMenuParam.equals(""))
							ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_BUY_LIST) + "&" +subMenuParam.substring(1));														
						else
							ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_BUY_LIST));													
					} else {
						// Unknown sub-menu names, HOME included, fall back to the store home page.
						ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_HOME));			
					}
				} else {
					ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_HOME));			
				}
			} else {
				ui_webview.loadUrl(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_HOME));	
			}
			
			
			// A dialog keeps one key listener, so this replaces the go-home prompt above; from
			// here on, Back on the loading dialog offers to cancel the load, as it does for later
			// loads.
			dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK: {
							CancelLoading();
							dlgLoading.cancel();	
							break;
						}
						}
					}
					return false;
				}}
			);
		}
	}
    
    
	/**
	 * Records the raw App_Config constant before building the full url, so showLoginOK can later
	 * tell which page was wanted; callers must pass the constant itself for that check to match.
	 */
	private String getTargetURL(Context context, String genUrlParam) {
		strOriginalTargetURL = genUrlParam;
		return App_GenURL.getUrl(context, genUrlParam);
	}
    
    /**
     * Shows the loading dialog, when it exists, with the same Back-to-cancel handling as a link
     * click, then loads url; the context menu's library buttons use it, and exceptions are only
     * printed.
     */
    private void loadWebView(String url) {
    	try
    	{
	    	if (dlgLoading != null ) {
				dlgLoading.show();
				dlgLoading.isBlockBackPressed = true;
				dlgLoading.InitUI();
				dlgLoading.ui_title_layer.setVisibility(View.GONE);
				dlgLoading.ui_progress_text.setText("페이지를 로딩중 입니다.");
				dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK: {
								CancelLoading();
								dlgLoading.cancel();	
								break;
							}
							}
						}
						return false;
					}}
				);
			}
	    	ui_webview.loadUrl(url);
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
 
    /**
     * Created while the activity is constructed on the main thread, so a message sent from
     * shouldOverrideUrlLoading runs handleMessage on the main looper afterwards.
     */
    private Handler showLoginOK = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The == tests below compare references: strOriginalTargetURL holds whichever constant
			// getTargetURL last received, so it is that same object; any other value, including
			// the initial empty string, reopens the store home.
			super.handleMessage(msg);

			// 서재홈 또는 지정된 곳으로 이동
			if(strOriginalTargetURL==App_Config.DABOOK_URL_STORE_CATEGORY) {
				AbookaActivityLauncher.postMainActivityAndOpenLibraryOnline(AbookaLibraryOnline_Activity.this, SUBMENU_NAME_CATEGORY);
			} else if (strOriginalTargetURL==App_Config.DABOOK_URL_STORE_SEARCH) {
				AbookaActivityLauncher.postMainActivityAndOpenLibraryOnline(AbookaLibraryOnline_Activity.this, SUBMENU_NAME_SEARCH);
			} else if (strOriginalTargetURL==App_Config.DABOOK_URL_STORE_BUY_LIST) {
				AbookaActivityLauncher.postMainActivityAndOpenLibraryOnline(AbookaLibraryOnline_Activity.this, SUBMENU_NAME_BUYLIST);
			} else {
				AbookaActivityLauncher.postMainActivityAndOpenLibraryOnline(AbookaLibraryOnline_Activity.this, SUBMENU_NAME_HOME);
			}
			
			
		}
	};
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed, then after super.onDestroy any running import is told to
		// stop and dropped.
		if (dlgLoading != null) dlgLoading.dismiss();
		if (dlgFileImport != null) dlgFileImport.dismiss();
		super.onDestroy();
		if (epubTask != null) {
			epubTask.setCancel();
			epubTask = null;
		}
	}

	
	/**
	 * Only asks for confirmation; the Back handlers cancel the loading dialog right after calling
	 * this, so the dialog closes whichever button is pressed, and OK also stops the WebView load.
	 */
	private void CancelLoading() {
		new AlertDialog.Builder(AbookaLibraryOnline_Activity.this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.app_name)
		.setMessage("로딩을 취소합니다.")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					ui_webview.stopLoading();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}})
		.show();			
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key toggles the overlay the same way the menu button does, then the event still
		// goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(layout_ContextMenu.getVisibility() == View.VISIBLE)
			{
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			}else{
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(layout_ContextMenu.getVisibility() == View.VISIBLE)
		{
			layout_ContextMenu.setVisibility(View.INVISIBLE);
		}else{	
			// While an import task exists and is not cancelled, the activity is finished; the
			// history check below still runs afterwards.
			if(epubTask != null && epubTask.isCancelled() != true)
			{
				this.finish();
			}		
			// Otherwise Back walks the WebView history and finishes only when there is no earlier
			// page.
			if(ui_webview.canGoBack()) 
			{
				ui_webview.goBack();
			} else {
				this.finish();
			}
		}
	}
    
    
	// --------------------------------------------------------------------------------------------------------
	// ContextMenu_FrameLayout
	// --------------------------------------------------------------------------------------------------------
    private ContextMenu_FrameLayout layout_ContextMenu = null;
    /**
     * An overlay menu drawn over the page: library buttons load store pages in this WebView
     * through loadWebView, and navigation buttons leave for the main activity through
     * AbookaActivityLauncher, each one hiding the overlay first.
     */
    private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout {
		private LinearLayout	     ui_context_menu = null;
  		private RelativeLayout ui_gnb_menu_library_home_btn = null;
  		private RelativeLayout ui_gnb_menu_library_category_btn = null;
  		private RelativeLayout ui_gnb_menu_library_search_btn = null;
  		private RelativeLayout ui_gnb_menu_library_buy_list_btn = null;
  		
  		private RelativeLayout ui_gnb_menu_navi_home_btn = null;
  		private RelativeLayout ui_gnb_menu_navi_mybooks_btn = null;
  		private RelativeLayout ui_gnb_menu_navi_group_btn = null;
  		private RelativeLayout ui_gnb_menu_navi_setting_btn = null;
  		private RelativeLayout ui_gnb_menu_navi_library_btn = null;
  		
    	public ContextMenu_FrameLayout(Context context ) { super(context); }
    	public ContextMenu_FrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    	public ContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    	
    	private void hideLayer() {
    		this.setVisibility(View.INVISIBLE);
    	}
    	
    	/**
    	 * Places the inner menu, aligned right, at the given top offset in pixels; ui_context_menu
    	 * must already be set by InitUI.
    	 */
    	public void setStartTopPx(int startTopPx) {
    		setAlignRight_StartTopPx(ui_context_menu, startTopPx);
    	}
    	
    	
    	public void InitUI(Context context) {
    		LayoutInflater li = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.context_gnb_library, null);
			this.addView(view);
			
			// A tap on the overlay outside the menu closes it.
			this.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(layout_ContextMenu.getVisibility() == View.VISIBLE)
					{
						layout_ContextMenu.setVisibility(View.INVISIBLE);
					}
				}
			});			
			
			// --------------------------------------------------------------------------
			// context_gnb_library 에 대한 레이아웃 매핑
			// --------------------------------------------------------------------------	
			ui_context_menu = (LinearLayout) this.findViewById(R.id.gnb_root);	
			// The four library buttons found here are set to GONE just below, so their listeners
			// fire only if something makes them visible again.
			ui_gnb_menu_library_home_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_library_home_btn);
			ui_gnb_menu_library_category_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_library_category_btn);
			ui_gnb_menu_library_search_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_library_search_btn);
			ui_gnb_menu_library_buy_list_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_library_buy_list_btn);
			
			// 도서관 메뉴 숨김
			ui_gnb_menu_library_home_btn.setVisibility(View.GONE);
			ui_gnb_menu_library_category_btn.setVisibility(View.GONE);
			ui_gnb_menu_library_search_btn.setVisibility(View.GONE);
			ui_gnb_menu_library_buy_list_btn.setVisibility(View.GONE);
 			
	        // --------------------------------------------------------------------------
			// 내비게이션 버튼 매핑
			// --------------------------------------------------------------------------
			ui_gnb_menu_navi_home_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_navi_library_btn = (RelativeLayout) this.findViewById(R.id.gnb_menu_navi_library_btn);			
				
			// -------------------------------------------------------------------------------------------
			// 이벤트 ( 서재 )
			// -------------------------------------------------------------------------------------------  	
			ui_gnb_menu_library_home_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					hideLayer();
					loadWebView(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_HOME));	
				}
			});
						
			ui_gnb_menu_library_category_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					hideLayer();
					loadWebView(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_CATEGORY));
				}
			});	
			
			ui_gnb_menu_library_search_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					hideLayer();
					loadWebView(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_SEARCH));
				}
			});	
			
			ui_gnb_menu_library_buy_list_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					hideLayer();
					loadWebView(getTargetURL(getApplicationContext(), App_Config.DABOOK_URL_STORE_BUY_LIST));
				}
			});				
			
			// -------------------------------------------------------------------------------------------
			// 이벤트 ( 내비게이션 )
			// -------------------------------------------------------------------------------------------
  			ui_gnb_menu_navi_home_btn.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View arg0) {
  					hideLayer();
  					// Home starts the main activity; the other navigation buttons post to it with
  					// a screen name such as "BOOKLIST" or "SETTING".
  					AbookaActivityLauncher.startMainActivity(getMyActivity());
  				}
  			});     	
  			
  			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View arg0) {
  					hideLayer();
  					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
  				}
  			});     
  			
  			ui_gnb_menu_navi_group_btn.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View arg0) {
  					hideLayer();
  					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
  				}
  			}); 
  			
  			ui_gnb_menu_navi_library_btn.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View arg0) {
  					hideLayer();
  					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
  				}
  			});      			
  			
  			ui_gnb_menu_navi_setting_btn.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View arg0) {
  					hideLayer();
  					AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
  				}
  			});   			
    	}
    }  	
  	

	// --------------------------------------------------------------------------------------------------------
	// FileImportUtil
	// --------------------------------------------------------------------------------------------------------

    private class FileImportUtil {
    	/**
    	 * The handlers are created along with the activity on the main thread, so the import
    	 * task's messages to them run where the dialogs can safely be changed.
    	 */
    	private ImportFail_Handler mImportFailHandler = new ImportFail_Handler();
    	private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler();
    	private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
    	
    	/**
    	 * Does nothing; onCreate calls it before any import.
    	 */
    	public void Init() {
    		
    	}

    	/**
    	 * Any previous task is cancelled first, so only the latest download runs; the dialog is
    	 * shown and its text set before execute, so progress messages have a view to write to.
    	 */
    	public void FileImportOneFile(String absolutePath) throws Exception {
    		if (epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}
			
			if(dlgFileImport == null )
				dlgFileImport = new AbookaLoading_Dialog(AbookaLibraryOnline_Activity.this);
			dlgFileImport.show();
			// Set again on every import; because Dialog.cancel also dismisses, each handler's
			// cancel of this dialog stops the task too.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (epubTask != null) {
						epubTask.setCancel();
						epubTask = null;
					}
				}	
			});
			dlgFileImport.InitUI();
			dlgFileImport.ui_title_layer.setVisibility(View.GONE);
			dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록중입니다.");	
					
			epubTask = new AbookaFileImport_AsynTask(AbookaLibraryOnline_Activity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
			epubTask.execute(App_WebReturn.getDownloadParams(AbookaLibraryOnline_Activity.this, absolutePath));
    	}

    	
        // 다운로드 실패
        private class ImportFail_Handler extends Handler {
        	@Override
        	public void handleMessage(android.os.Message msg) {
        		super.handleMessage(msg);
        		try {
					// msg.obj carries the failure text shown; OK cancels the import dialog, which
					// in turn stops the task.
					new AlertDialog.Builder(AbookaLibraryOnline_Activity.this)
					.setMessage(msg.obj.toString())
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(dlgFileImport != null) dlgFileImport.cancel();
						}})
					.show();	
        		}catch(Exception ex) {
        			Log.e(TAG, CLASS + ", ImportFail_Handler Exception, " + ex.getMessage());
        			ex.printStackTrace();
        		}
        	}
        }

        // 다운로드 성공
        private class ImportSuccess_Handler extends Handler {
        	@Override
        	public void handleMessage(android.os.Message msg) {
        		super.handleMessage(msg);
        		try {
	        		if(dlgFileImport != null)
	        		{
	        			// The progress dialog stays up behind the question; either answer cancels
	        			// it, and OK then opens the most recently registered book.
	        			dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
	        		}
					
	        		new AlertDialog.Builder(AbookaLibraryOnline_Activity.this)
					.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(dlgFileImport != null) dlgFileImport.cancel();
							
							AbookaActivityLauncher.startLastRegistContentViewerActivity(AbookaLibraryOnline_Activity.this);
						}})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(dlgFileImport != null) dlgFileImport.cancel();
						}})
					.show();	
	        		
					
        		} catch(Exception ex) {
        			Log.e(TAG, CLASS + ", ImportSuccess_Handler Exception, " + ex.getMessage());
        			ex.printStackTrace();
        		}
        	}
        }

        // 진행상태
        private class ProgressMessage_Handler extends Handler {
        	@Override
        	public void handleMessage(android.os.Message msg) {
        		super.handleMessage(msg);
        		try {
	        		if(dlgFileImport != null)
	        		{
	        			// Each message replaces the progress text with the string form of msg.obj;
	        			// a null obj throws, and the exception is logged.
	        			dlgFileImport.ui_progress_text.setText(msg.obj.toString());
	        		}
        		} catch(Exception ex) {
        			Log.e(TAG, CLASS + ", ProgressMessage_Handler Exception, " + ex.getMessage());
        			ex.printStackTrace();
        		}
        	}
        }    	
		
    }

    
}
