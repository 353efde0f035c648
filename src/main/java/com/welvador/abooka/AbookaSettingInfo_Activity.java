/*
 * Shows a local HTML info page in a WebView, under a title bar with a back button and a menu
 * button that toggles a drop-down navigation menu. onCreate inflates the layout, adds an inner
 * ContextMenu_FrameLayout to the gnb_context_menu frame, initialises it and hides it. The menu
 * button, the hardware menu key and the back key all read and flip that one view's visibility.
 * Links tapped in the page are routed by scheme: phone, SMS, store, mail and openview: links leave
 * the app through intents, file: links load in place, and anything else loads normally. Menu
 * entries hide the menu and hand navigation to AbookaActivityLauncher.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnDisplayInfoUtil;

public class AbookaSettingInfo_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	/**
	 * Debug class name and flag returned by the overrides below; with D false the base class
	 * receives a disabled debug setting.
	 */
	private static String CLASS = AbookaSettingInfo_Activity.class.getSimpleName();
	private static boolean D = false;
	
	public static final String BROADCAST_MY_NAME = AbookaSettingInfo_Activity.class.getName();
	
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
	/**
	 * Returns the same fully qualified class name as BROADCAST_MY_NAME.
	 */
	@Override
	protected String getNamespace() {
		return AbookaSettingInfo_Activity.class.getName();
	}
	/**
	 * Lets the anonymous listeners inside the inner menu class reach the outer activity, since
	 * "this" inside them is the listener.
	 */
	protected Activity getMyActivity() {
		return this;
	}
	
	/**
	 * Created in onCreate and never reassigned, so the toggle, key and back handlers that read it
	 * all act on the one view.
	 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call below, because every lookup depends on this layout
		// being inflated.
		setContentView(R.layout.activity_setting_info);
		
		FrameLayout ui_root;
		
		ui_root = (FrameLayout) findViewById(R.id.gnb_context_menu);
		// InitUI runs only after this field is assigned, because the menu's own background click
		// listener reads layout_ContextMenu to hide itself.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView(layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		// The menu starts hidden and appears only through the menu button or the menu key.
		layout_ContextMenu.setVisibility(View.INVISIBLE);
		
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout) findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(layout_ContextMenu.getVisibility() == View.VISIBLE ){
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				}else{
					// Before showing, the menu panel's top is placed 48 dp down, converted to
					// pixels with the screen density from the base activity.
					layout_ContextMenu.setStartTopPx( InnDisplayInfoUtil.convertDPToPixel( displayInfo.density, 48 ));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout)findViewById(R.id.gnb_prev_btn);
    	ui_gnb_prev_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
		
    	WebView ui_webview = (WebView) findViewById(R.id.webview);
    	// JavaScript is turned on so scripts in the bundled asset page can run.
    	ui_webview.getSettings().setJavaScriptEnabled(true);
    	
    	ui_webview.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			boolean ret = false;
    			if(url.startsWith("sms:")) {
    				ret = true;
    				Intent i = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
    				// If no app can take the intent, the exception is swallowed and the page stays
    				// as it is.
    				try {
    					startActivity(i);
    				} catch (ActivityNotFoundException e) {
    				}
    			}
    			else if(url.startsWith("tel:")){
    				ret = true;
    				Intent i = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
    				try {
    					startActivity(i);
    				} catch (ActivityNotFoundException e) {
    				}
    			}
    			else if(url.startsWith("market:")) {
    				ret = true;
    				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
    				try {
    					startActivity(i);
    				} catch (ActivityNotFoundException e) {
    				}
    			}
    			else if(url.startsWith("openview:")) {
    				ret = true;
    				// Strips the nine-character "openview:" prefix and views whatever follows, so
    				// "openview:page" becomes an ACTION_VIEW intent for "page".
    				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url.substring("openview:".length())));
    				startActivity(i);
    			}
    			else if(url.startsWith("http://market.android.com/") || url.startsWith("https://market.android.com/")
    					 || url.startsWith("http://play.google.com/") || url.startsWith("https://play.google.com/")){
    				ret = true;
    				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
    				startActivity(i);
    			}
    			else if(url.startsWith("mailto:")){
    				ret = true;
    				// Splitting "mailto:name" on ":" gives ["mailto", "name"], so index 1 becomes
    				// the single recipient of a plain-text send intent.
    				String[] email_addr = url.split(":", -1);
    				Intent i = new Intent(android.content.Intent.ACTION_SEND);
    				i.setType("text/plain");
    				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email_addr[1] });
    				startActivity(i);
    			}
    			else if(url.startsWith("file:")){
    				ret = true;
    				// file: URLs are loaded into the same WebView explicitly, and true is returned
    				// because the load was already started here.
    				view.loadUrl(url);
    			}
    			
    			return ret;
    		}
    	});
    	ui_webview.setDownloadListener(new DownloadListener(){
    		@Override
    		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
    			// Any download the page triggers is passed to an external viewer through
    			// ACTION_VIEW with the download URL.
    			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
    			startActivity(i);
    		}
    	});
    	// Entry page, read from the APK's assets folder.
    	ui_webview.loadUrl("file:///android_asset/info/AppInfo.html");
    	
	}
	
	
	
	
	        
	@Override
	protected void onResume() {
		super.onResume();

    	
	}
	/**
	 * The menu key toggles the drop-down exactly like the menu button and returns true to consume
	 * the key; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int reqCode, KeyEvent event){
		boolean ret = false;
		
		if(reqCode == KeyEvent.KEYCODE_MENU){
			if(layout_ContextMenu.getVisibility() == View.VISIBLE ){
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			}else{
				layout_ContextMenu.setStartTopPx( InnDisplayInfoUtil.convertDPToPixel( displayInfo.density, 48 ));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}
			
			ret = true;
		}else{
			// 	System default keyPress event
			ret = super.onKeyDown(reqCode, event);
		}
		
		return ret;
	}
	/**
	 * Back first closes an open drop-down without leaving the screen; only when it is already
	 * hidden does back finish the activity.
	 */
	@Override
	public void onBackPressed() {
		if(layout_ContextMenu.getVisibility() == View.VISIBLE){
			layout_ContextMenu.setVisibility(View.INVISIBLE);
		}else{
			super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * 버튼 타입 별로 처리해야할 코드
	 */
	
	private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout {
		/**
		 * The menu panel root inside context_gnb; it stays null until InitUI runs, so
		 * setStartTopPx must not be called before then.
		 */
		private LinearLayout		ui_context_menu					= null;
		private RelativeLayout		ui_gnb_menu_view_list_btn		= null;
		private RelativeLayout		ui_gnb_menu_view_thumbnail_btn	= null;
		private RelativeLayout		ui_gnb_menu_order_new_btn		= null;
		private RelativeLayout		ui_gnb_menu_order_read_btn		= null;
		private RelativeLayout		ui_gnb_menu_order_title_btn		= null;
		private RelativeLayout		ui_gnb_menu_navi_home_btn		= null;
		private RelativeLayout		ui_gnb_menu_navi_mybooks_btn	= null;
		private RelativeLayout		ui_gnb_menu_navi_group_btn		= null;
		private RelativeLayout		ui_gnb_menu_navi_setting_btn	= null;
		private LinearLayout		ui_gnb_menu_view_mode_layer		= null;
		private RelativeLayout		ui_gnb_menu_navi_library_btn	= null;
		
		public ContextMenu_FrameLayout(Context context) {
	        super(context);
	    }
		public ContextMenu_FrameLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
		public ContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
		
		private void hideLayer(){
			// Hides this whole overlay, so it disappears before the navigation call in each menu
			// handler.
			setVisibility(View.INVISIBLE);
		}
		
		public void setStartTopPx( int startTopPx ){
			// Positions the menu panel through the base class helper, right-aligned and starting
			// at the given pixel offset from the top.
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}
		
		public void InitUI(Context context){
			LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and then added to this frame, so the menu layout becomes
			// this overlay's only child.
			View view = inflater.inflate(R.layout.context_gnb, null);
			addView(view);
			
			// A tap on the overlay outside the panel lands on this frame and closes the menu,
			// since layout_ContextMenu refers to this same view.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(layout_ContextMenu.getVisibility() == View.VISIBLE ){
						layout_ContextMenu.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			ui_context_menu					= (LinearLayout)  findViewById(R.id.gnb_root);
			ui_gnb_menu_view_list_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn	= (RelativeLayout)findViewById(R.id.gnb_menu_view_thumbnail_btn);
			ui_gnb_menu_order_new_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_order_title_btn);
			ui_gnb_menu_navi_home_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn		= (RelativeLayout)findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_view_mode_layer		= (LinearLayout)  findViewById(R.id.gnb_menu_view_mode_layer);
			ui_gnb_menu_navi_library_btn	= (RelativeLayout)findViewById(R.id.gnb_menu_navi_library_btn);
			
			// The view-mode layer and the three sort entries are hidden because they do not apply
			// on this screen; only navigation entries remain.
			ui_gnb_menu_view_mode_layer.setVisibility(View.GONE);
			ui_gnb_menu_order_new_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setVisibility(View.GONE);
			
			
			ui_gnb_menu_navi_home_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					
					// Home starts the main activity directly, while the other entries post the
					// main activity with a section tag such as "BOOKLIST".
					AbookaActivityLauncher.startMainActivity(getMyActivity());
				}
			});
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
				}
			});
			ui_gnb_menu_navi_group_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
				}
			});
			ui_gnb_menu_navi_library_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
				}
			});
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
				}
			});
		}
	}
}
