/*
 * Builds the settings screen: a title bar with back and menu buttons, rows that open the library
 * and info settings screens through AbookaActivityLauncher, and a label showing the installed
 * version name. The drop-down navigation menu follows the same inner ContextMenu_FrameLayout
 * pattern as AbookaSettingInfo_Activity. It is created in onCreate, added to the gnb_context_menu
 * frame, initialised, then hidden, and toggled by the menu button, the menu key and the back key.
 * The version label is filled once in onCreate and is not refreshed in onResume.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnDisplayInfoUtil;

public class AbookaSetting_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	/**
	 * Debug class name and flag handed to the base activity; D is false, so the debug setting it
	 * returns is disabled.
	 */
	private static String CLASS = AbookaSetting_Activity.class.getSimpleName();
	private static boolean D = false;
	
	public static final String BROADCAST_MY_NAME = AbookaSetting_Activity.class.getName();
	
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
		// Returns the same fully qualified name as BROADCAST_MY_NAME.
		return AbookaSetting_Activity.class.getName();
	}
	/**
	 * Gives the anonymous listeners in the inner menu class a reference to this activity, because
	 * "this" inside them is the listener.
	 */
	protected Activity getMyActivity() {
		return this;
	}
	
	/**
	 * Set once in onCreate; the menu button, onKeyDown and onBackPressed all toggle this single
	 * overlay.
	 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById lookups that follow.
		setContentView(R.layout.activity_setting);
		
		FrameLayout ui_root;
		
		ui_root = (FrameLayout) findViewById(R.id.gnb_context_menu);
		// Assigned before InitUI is called, because the overlay's background click handler reads
		// this field to hide itself.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView(layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		layout_ContextMenu.setVisibility(View.INVISIBLE);
		
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout) findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(layout_ContextMenu.getVisibility() == View.VISIBLE ){
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				}else{
					// Before the menu is shown, the panel's top is set to 48 dp converted to
					// pixels with the display density held by the base activity.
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
    	
		RelativeLayout ui_library_btn = (RelativeLayout)findViewById(R.id.library_btn);
    	ui_library_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the outer activity explicitly, since "this" inside the listener is the
				// listener object.
				AbookaActivityLauncher.startSettingLibraryActivity(AbookaSetting_Activity.this);
			}
    	});
    	RelativeLayout ui_help_btn = (RelativeLayout)findViewById(R.id.help_btn);
    	ui_help_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbookaActivityLauncher.startSettingInfoActivity(AbookaSetting_Activity.this);
			}
    	});
    	
    	TextView ui_version_text = (TextView)findViewById(R.id.version_text);
    	
    	PackageManager pm = getPackageManager();
	    try {
	        // Looks up this app's own package with flags 0, which is enough to read the version
	        // name.
	        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
	        
	        String version = packageInfo.versionName;
	        int versioncode = packageInfo.versionCode;
	        
	        ui_version_text.setText(version);
	    } catch (PackageManager.NameNotFoundException e) {
	    	// If the package lookup fails, the label shows a fixed fallback text instead of a
	    	// version name.
	    	ui_version_text.setText("버전정보 없음");
	        e.printStackTrace();
	    }
	}
	
	
	
	
	        
	@Override
	protected void onResume() {
		super.onResume();
    	
	}
	/**
	 * The menu key opens or closes the drop-down and returns true so the key is consumed; other
	 * keys fall through to the default handler.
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
	 * Back closes an open drop-down first, and leaves the screen only when the drop-down is
	 * already hidden.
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
		 * The menu panel inside context_gnb; it is set only in InitUI, so positioning through
		 * setStartTopPx depends on InitUI having run.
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
			setVisibility(View.INVISIBLE);
		}
		
		public void setStartTopPx( int startTopPx ){
			// Delegates to the base class helper, right-aligning the panel with its top at the
			// given pixel offset.
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}
		
		public void InitUI(Context context){
			LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.context_gnb, null);
			addView(view);
			
			// Taps on the overlay around the panel reach this frame and close the menu;
			// layout_ContextMenu is this same view.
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
			
			// Hides the view-mode layer and the three sort entries, leaving only navigation items
			// in the menu.
			ui_gnb_menu_view_mode_layer.setVisibility(View.GONE);
			ui_gnb_menu_order_new_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setVisibility(View.GONE);
			
			
			ui_gnb_menu_navi_home_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					// Each entry hides the overlay first; Home starts the main activity, and the
					// others post it with a tag such as "SETTING".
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
