/*
 * Base class for the app's activities. It provides a shared top action bar and pull-down menu,
 * login state read from App_DB and Constant, the common logout, exit and sort-order dialogs, and a
 * reusable progress dialog. It also wraps AQuery requests and opens DRM-protected EPUB content.
 * createMenu, hideMenu, setLoginBtn, setTitleOnClickListener and setMenuOnClickListener find views
 * by id in the current content view, so a subclass must set a layout containing those ids before
 * calling them. The value from App_DB.getBridalorUse decides which action bar layout is inflated
 * and which menu entries are shown or wired. Every activity start or finish through this class
 * skips the transition animation, and each destroyed activity empties the app cache directory.
 */
package org.bridalor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.welvador.abooka.abookalib.AbookaEpubViewer_FileAccessor;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.util.AbookaContentFileDeleteUtil;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;

import java.util.Calendar;
import java.util.Map;

import org.bridalor.android.ui.dailog.CustomProgressDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.Constant;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

abstract class BaseActivity extends Activity {
	/**
	 * Created on the first showDialog call and reused after that; dismissDialog does nothing while
	 * it is still null.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Built on the first getChoisDialog call and kept for the life of the activity.
	 */
	private AlertDialog choisDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Back closes any open menu and then finishes; Menu toggles the pull-down menu. Both return
	 * true so the key counts as handled. Every other key returns false without reaching the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			hideMenu();
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			createMenu();
			break;
		default :
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Toggles the pull-down menu and keeps the menu icon in step with it, then hides the entries
	 * that do not apply to the current mode.
	 */
	protected void createMenu(){
		LinearLayout linear_menu = (LinearLayout) findViewById(R.id.linear_menu);
		ImageView image_menu = (ImageView) findViewById(R.id.image_menu);
		// Only INVISIBLE counts as closed here: a menu that starts GONE is set to INVISIBLE on the
		// first press and shows only on the second press.
		if(linear_menu.getVisibility() == View.INVISIBLE){
			linear_menu.setVisibility(View.VISIBLE);
			image_menu.setBackgroundResource(R.drawable.topbtn_menu_on);
		}
		else{
			linear_menu.setVisibility(View.INVISIBLE);
			image_menu.setBackgroundResource(R.drawable.topbtn_menu);
		}

		// In "LIBRARY" mode the three store-related entries and their divider views are removed.
		// In any other mode only the library entry and its divider are removed. This runs on every
		// toggle.
		if(App_DB.getBridalorUse(this).equals("LIBRARY")){
			TextView tv_bridalor_store = (TextView) findViewById(R.id.tv_bridalor_store);
			TextView tv_down_book = (TextView) findViewById(R.id.tv_down_book);
			TextView tv_my_shop = (TextView) findViewById(R.id.tv_my_shop);
			
			View view_bridalor_store = (View) findViewById(R.id.view_bridalor_store);
			View view_down_book = (View) findViewById(R.id.view_down_book);
			View view_my_shop = (View) findViewById(R.id.view_my_shop);
			
			tv_bridalor_store.setVisibility(LinearLayout.GONE);
			tv_down_book.setVisibility(LinearLayout.GONE);
			tv_my_shop.setVisibility(LinearLayout.GONE);
			
			view_bridalor_store.setVisibility(LinearLayout.GONE);
			view_down_book.setVisibility(LinearLayout.GONE);
			view_my_shop.setVisibility(LinearLayout.GONE);
		}else{
			TextView tv_library = (TextView) findViewById(R.id.tv_library);
			View view_library = (View) findViewById(R.id.view_library);
			
			tv_library.setVisibility(LinearLayout.GONE);
			view_library.setVisibility(LinearLayout.GONE);
		}
	}
	/**
	 * Applies the keep-screen-on preference stored in App_DB. 0 clears the flag and 3 always sets
	 * it. Values outside 0 to 3 leave the window flag as it was. The battery level is read only at
	 * this call, so a setting of 1 or 2 is not re-checked as the battery drains.
	 */
	@SuppressWarnings("deprecation")
	protected void initScreen(){
		int position = App_DB.getSettingScreen(this);
		switch(position){
		case 0:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 1: // keep on while battery >= 25%
			if(getBatteryPercentage(this) >= 25)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
		case 2: // keep on while battery >= 50%
			if(getBatteryPercentage(this) >= 50)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 3:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);;
			break;
		}
	}
	//단말기 베터리 게이지
	public static int getBatteryPercentage(Context context) {
	    // A null receiver returns the last sticky ACTION_BATTERY_CHANGED broadcast without
	    // registering anything, so no unregister call is needed.
	    Intent batteryStatus =  context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    // The fraction is scaled and truncated. For example, level 37 with scale 50 gives 0.74,
	    // which returns 74.
	    float batteryPct = level / (float)scale;
	    return (int)(batteryPct*100);
	}
	/**
	 * Closes the menu only when it is VISIBLE, so calling this while the menu is already closed
	 * leaves the icon unchanged.
	 */
	protected void hideMenu(){
		LinearLayout linear_menu = (LinearLayout) findViewById(R.id.linear_menu);
		ImageView image_menu = (ImageView) findViewById(R.id.image_menu);
		if(linear_menu.getVisibility() != View.VISIBLE)
			;
		else{
			linear_menu.setVisibility(View.INVISIBLE);
			image_menu.setBackgroundResource(R.drawable.topbtn_menu);
		}
	}
	/**
	 * true shows the login icon, meaning the user is logged out; logout passes true for this
	 * reason.
	 */
	protected void setLoginBtn(boolean bLogin){
		ImageView image_login = (ImageView) findViewById(R.id.image_login);
		if(bLogin)
			image_login.setBackgroundResource(R.drawable.login);
		else
			image_login.setBackgroundResource(R.drawable.logout);
	}

	protected void ajaxXmlDomCallBack(AQuery aq,String url,AjaxCallback<XmlDom> cb){
		// The 30-second timeout is set on the callback before it is handed to aq.ajax, because the
		// request takes its settings from the callback at dispatch.
		cb.timeout(30 * 1000);
		aq.ajax(url, XmlDom.class, cb);
	}

	protected void ajaxStringDomCallBack(AQuery aq,String url,AjaxCallback<String> cb){
		cb.timeout(30 * 1000);
		aq.ajax(url, String.class, cb);
	}

	/**
	 * Inflates one of two action bar layouts into linear_actionbar, shows the four buttons and
	 * routes their clicks to one shared listener. It then sets the logo or title and the
	 * highlighted icons from the activity code.
	 */
	protected void setTitleOnClickListener(View.OnClickListener listener, String title, int activity){
		LinearLayout linear_actionbar = (LinearLayout) findViewById(R.id.linear_actionbar);
		if(App_DB.getBridalorUse(this).equals("BRIDALOR")){
			View v = getLayoutInflater().inflate(R.layout.bridalor_customactionbar, null);
			// The lookups below can find the inflated bar's views only after addView. Each call
			// appends another bar, and findViewById returns the first match.
			linear_actionbar.addView(v);

			LinearLayout btn_login = (LinearLayout) findViewById(R.id.btn_login);
			LinearLayout btn_mybook = (LinearLayout) findViewById(R.id.btn_mybook);
			LinearLayout btn_menu = (LinearLayout) findViewById(R.id.btn_menu);
			LinearLayout btn_search = (LinearLayout) findViewById(R.id.btn_search);
			ImageView image_logo = (ImageView) findViewById(R.id.image_logo);
			ImageView image_mybook = (ImageView) findViewById(R.id.image_mybook);
			ImageView image_login = (ImageView) findViewById(R.id.image_login);
			TextView tv_logo = (TextView) findViewById(R.id.tv_logo);

			btn_search.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.VISIBLE);
			btn_mybook.setVisibility(View.VISIBLE);
			btn_menu.setVisibility(View.VISIBLE);
			btn_search.setOnClickListener(listener);
			btn_login.setOnClickListener(listener);
			btn_mybook.setOnClickListener(listener);
			btn_menu.setOnClickListener(listener);

			// An empty title shows the logo image in place of the text; the text view is still
			// given the empty title.
			if(title.equals("")){
				image_logo.setVisibility(View.VISIBLE);
				tv_logo.setText(title);
				tv_logo.setVisibility(View.GONE);
			}else{
				image_logo.setVisibility(View.GONE);
				tv_logo.setText(title);
				tv_logo.setVisibility(View.VISIBLE);
			}
			// Only activity code 29 gets the highlighted icon in this layout; every other code
			// gets the plain one.
			if(activity == 29)
				image_mybook.setBackgroundResource(R.drawable.topbtn_bridalor_on);
			else
				image_mybook.setBackgroundResource(R.drawable.topbtn_bridalor);

			// When isLogin is true the icon offers logout, otherwise it offers login.
			if(isLogin())
				image_login.setBackgroundResource(R.drawable.logout);
			else
				image_login.setBackgroundResource(R.drawable.login);
		}else{
			View v = getLayoutInflater().inflate(R.layout.library_customactionbar, null);
			linear_actionbar.addView(v);

			LinearLayout btn_login = (LinearLayout) findViewById(R.id.btn_login);
			LinearLayout btn_mybook = (LinearLayout) findViewById(R.id.btn_mybook);
			LinearLayout btn_menu = (LinearLayout) findViewById(R.id.btn_menu);
			LinearLayout btn_search = (LinearLayout) findViewById(R.id.btn_search);
			ImageView image_logo = (ImageView) findViewById(R.id.image_logo);
			ImageView image_mybook = (ImageView) findViewById(R.id.image_mybook);
			ImageView image_login = (ImageView) findViewById(R.id.image_login);
			TextView tv_logo = (TextView) findViewById(R.id.tv_logo);

			btn_search.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.VISIBLE);
			btn_mybook.setVisibility(View.VISIBLE);
			btn_menu.setVisibility(View.VISIBLE);
			btn_search.setOnClickListener(listener);
			btn_login.setOnClickListener(listener);
			btn_mybook.setOnClickListener(listener);
			btn_menu.setOnClickListener(listener);
			if(title.equals("")){
				image_logo.setVisibility(View.VISIBLE);
				tv_logo.setText(title);
				tv_logo.setVisibility(View.GONE);
			}else{
				image_logo.setVisibility(View.GONE);
				tv_logo.setText(title);
				tv_logo.setVisibility(View.VISIBLE);
			}
			// In this layout 30 highlights the first button, 31 highlights the login button, and
			// any other code highlights neither. The login icon here does not depend on isLogin.
			if(activity == 30){
				image_mybook.setBackgroundResource(R.drawable.topbtn_mybook_on);
				image_login.setBackgroundResource(R.drawable.topbtn_login);
			} else if(activity == 31){
				image_mybook.setBackgroundResource(R.drawable.topbtn_mybook);
				image_login.setBackgroundResource(R.drawable.topbtn_login_on);
			} else{
				image_mybook.setBackgroundResource(R.drawable.topbtn_mybook);
				image_login.setBackgroundResource(R.drawable.topbtn_login);
			}
		}
	}
	/**
	 * Logged in means the persisted auto-login flag is exactly "Y" or the in-memory
	 * Constant.isStoreLogin flag is set.
	 */
	protected boolean isLogin(){
		boolean result;
		// If reading the flag throws, "N" remains and the result depends on Constant.isStoreLogin
		// alone.
		String bAutoLogin = "N";
		try {
			bAutoLogin = App_DB.getAUTO_LOGIN(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = (bAutoLogin.equals("Y") ||
				  Constant.isStoreLogin)  ? true : false;
		return result;
	}
	/**
	 * Wires the four menu entries present in every mode to the listener.
	 */
	protected void setMenuOnClickListener(View.OnClickListener listener){
		TextView tv_library = (TextView) findViewById(R.id.tv_library);
		TextView tv_mybook = (TextView) findViewById(R.id.tv_mybook);
		TextView tv_setting = (TextView) findViewById(R.id.tv_setting);
		TextView tv_localfile_add = (TextView) findViewById(R.id.tv_localfile_add);
		tv_library.setOnClickListener(listener);
		tv_mybook.setOnClickListener(listener);
		tv_setting.setOnClickListener(listener);
		tv_localfile_add.setOnClickListener(listener);

		// The three store entries get a listener only in this mode. createMenu hides them in
		// "LIBRARY" mode, so they are never clickable there.
		if(App_DB.getBridalorUse(this).equals("BRIDALOR")){
			TextView tv_down_book = (TextView) findViewById(R.id.tv_down_book);
			tv_down_book.setOnClickListener(listener);
			TextView tv_bridalor_store = (TextView) findViewById(R.id.tv_bridalor_store);
			tv_bridalor_store.setOnClickListener(listener);
			TextView tv_my_shop = (TextView) findViewById(R.id.tv_my_shop);
			tv_my_shop.setOnClickListener(listener);
		}
	}

	/**
	 * Shows a single-choice dialog of the R.array.orderBy entries with the first item preselected.
	 * The dialog and its click handler are created only once, so every later choice goes to the
	 * listener given on the first call.
	 */
	protected void getChoisDialog(final ReturnEventListener listener){
		final String[] items = getResources().getStringArray(R.array.orderBy);
		if(choisDialog == null){
			choisDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.orderby)).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The chosen index is mapped back to its string, and that string, not the
					// index, is passed to orderBy.
					listener.orderBy(getResources().getStringArray(R.array.orderBy)[whichButton]);
					choisDialog.dismiss();
				}
			}).create();
		}
		choisDialog.show();
	}
	/**
	 * Asks for confirmation and cannot be dismissed by tapping outside. Yes logs out and returns
	 * the result to the caller; No only closes the dialog.
	 */
	protected void logoutDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(""+getResources().getString(R.string.logout_message))
			.setCancelable(false)
			.setPositiveButton(""+getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Local login state is cleared before the result is returned. The caller
					// receives the original intent with DATA_TYPE 2 and RESULT_OK, and the store
					// loads the server's logout page (URL) in its web view.
					logout();
					Intent intent = getIntent();
					intent.putExtra("DATA_TYPE", 2);
					intent.putExtra("URL", UrlParserUtil.bridalorLogoutUrl);
					setResult(RESULT_OK, intent);
					finish();
				}
			 })
			.setNegativeButton(""+getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		dialog.setTitle(""+getResources().getString(R.string.logout));
		dialog.show();
	}
	/**
	 * Asks for confirmation like the version without a web view, but on Yes loads the logout URL
	 * into the given web view and clears local login state. The activity stays open.
	 */
	protected void logoutDialog(final WebView webView){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(""+getResources().getString(R.string.logout_message))
			.setCancelable(false)
			.setPositiveButton(""+getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					webView.loadUrl(UrlParserUtil.bridalorLogoutUrl);
					logout();
				}
			 })
			.setNegativeButton(""+getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		dialog.setTitle(""+getResources().getString(R.string.logout));
		dialog.show();
	}
	/**
	 * Clears the in-memory login flag and access token, then the three persisted values. The
	 * button icon is updated last, so it needs image_login in the current layout.
	 */
	private void logout(){
		Constant.isStoreLogin 	= false;
		Constant.mszAccessToken	= "";
		// Each persisted write has its own try so that one failing write does not skip the others.
		try {
			App_DB.setAUTO_LOGIN(this, "N");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			App_DB.setSTORE_ID(this, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			App_DB.setLOGIN_TOKEN(this, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLoginBtn(true);
	}
	/**
	 * Asks for confirmation before closing the app; cannot be dismissed by tapping outside.
	 */
	protected void closeDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(""+getResources().getString(R.string.close_message))
			.setCancelable(false)
			.setPositiveButton(""+getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// After finishing and moving the task to the background, the process is
					// killed, so no later lifecycle callbacks of other activities run.
					finish();
					moveTaskToBack(true);
	       		 	android.os.Process.killProcess(android.os.Process.myPid());
				}
			 })
			.setNegativeButton(""+getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		dialog.setTitle(""+getResources().getString(R.string.close));
		dialog.show();
	}
	protected void toastMessage(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reuses one progress dialog, so repeated calls show the same instance, not stacked dialogs.
	 */
	protected void showDialog(){
		if(progressDialog == null){
			progressDialog = new CustomProgressDialog(this);
		}
		progressDialog.show();
	}
	/**
	 * No-op if showDialog was never called; any exception from dismiss is logged and ignored.
	 */
	protected void dismissDialog(){
		if(progressDialog == null)
			;
		else{
			try{progressDialog.dismiss();}catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Reads one field of a feed entry from a map whose keys carry a suffix for the entry slot:
	 * type 0 uses no suffix, and types 1 to 3 append that digit. For example, type 2 with val
	 * "title" returns values.get("title2"). URLs have the "#UDID" marker removed.
	 */
	@SuppressWarnings("deprecation")
	protected String getStringValue(Map<String, Object> values, String val, int type){
		try{
			switch(type){
			case 0:
				if("id".equals(val)){
					return values.get("id").toString();
				}else if("url".equals(val)){
					return values.get("url").toString().replaceAll("#UDID", "");
				}else if("title".equals(val)){
					return values.get("title").toString();
				}else if("name".equals(val)){
					return values.get("name").toString();
				}else if("image".equals(val)){
					return values.get("image").toString();
				}else if("dc:publisher".equals(val)){
					return values.get("dc:publisher").toString();
				}else if("description".equals(val)){
					return values.get("description").toString();
				}else if("updated".equals(val)){
					return values.get("updated").toString();
				}else if("dc:format".equals(val)){
					return values.get("dc:format").toString();
				}
				// falls through to the next type
			case 1:
				if("id".equals(val)){
					return values.get("id1").toString();
				}else if("url".equals(val)){
					return values.get("url1").toString().replaceAll("#UDID", "");
				}else if("title".equals(val)){
					return values.get("title1").toString();
				}else if("name".equals(val)){
					return values.get("name1").toString();
				}else if("image".equals(val)){
					return values.get("image1").toString();
				}else if("dc:publisher".equals(val)){
					return values.get("dc:publisher1").toString();
				}else if("updated".equals(val)){
					return values.get("updated1").toString();
				}else if("dc:format".equals(val)){
					return values.get("dc:format1").toString();
				}else if("description".equals(val)){
					return values.get("description1").toString();
				}
				// falls through to the next type
			case 2:
				if("id".equals(val)){
					return values.get("id2").toString();
				}else if("url".equals(val)){
					return values.get("url2").toString().replaceAll("#UDID", "");
				}else if("title".equals(val)){
					return values.get("title2").toString();
				}else if("name".equals(val)){
					return values.get("name2").toString();
				}else if("image".equals(val)){
					return values.get("image2").toString();
				}else if("dc:publisher".equals(val)){
					return values.get("dc:publisher2").toString();
				}else if("updated".equals(val)){
					return values.get("updated2").toString();
				}else if("dc:format".equals(val)){
					return values.get("dc:format2").toString();
				}else if("description".equals(val)){
					return values.get("description2").toString();
				}
				// falls through to the next type
			case 3:
				if("id".equals(val)){
					return values.get("id3").toString();
				}else if("url".equals(val)){
					return values.get("url3").toString().replaceAll("#UDID", "");
				}else if("title".equals(val)){
					return values.get("title3").toString();
				}else if("name".equals(val)){
					return values.get("name3").toString();
				}else if("image".equals(val)){
					return values.get("image3").toString();
				}else if("dc:publisher".equals(val)){
					return values.get("dc:publisher3").toString();
				}else if("updated".equals(val)){
					return values.get("updated3").toString();
				}else if("dc:format".equals(val)){
					return values.get("dc:format3").toString();
				}else if("description".equals(val)){
					return values.get("description3").toString();
				}
				break;
			}
		}catch(Exception e){
			// A missing key gives null, whose toString throws; that exception lands here and the
			// field is returned as "".
			return "";
		}
		// Reached for a type outside 0 to 3 or a val that matches none of the names.
		return "";
	}
	/**
	 * Deletes every file under the given directory tree, or under the app cache directory when
	 * null is passed. The directories themselves are emptied but not removed.
	 */
	private void clearApplicationCache (java.io.File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir!=null){
			java.io.File[] children = dir.listFiles();
			try{
				// Subdirectories are cleared recursively before moving on. An exception stops the
				// rest of the pass at that point.
				for(int i=0; i<children.length; i++)
					if(children[i].isDirectory())
						clearApplicationCache(children[i]);
					else children [i].delete();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * overridePendingTransition must follow the start or finish call directly; passing 0 for both
	 * disables the enter and exit animations.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0,0);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}
	/**
	 * Runs for every subclass, so leaving any activity empties the cache shared by the whole app.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearApplicationCache(null);
	}
	/**
	 * Opens a DRM-protected EPUB for the given content and returns null on any failure, so callers
	 * must check the result. An expired license, signalled by either exception type, deletes the
	 * content's files and database record and shows a fixed message. Any other failure only shows
	 * a message.
	 */
	public InnEpub_FileAccessor getNewFileAccessor(String contentDrmName, String contentId
			, String mainUrl, String libCd, String contentRootPath){

		InnEpub_FileAccessor newFileAccessor = null;
		try {
			// contentId must parse as an int; a NumberFormatException here falls to the last catch
			// and shows the generic failure message.
			newFileAccessor = new AbookaEpubViewer_FileAccessor(
					getApplicationContext(),
					Integer.parseInt(contentId),
					mainUrl, libCd, contentDrmName, contentRootPath);
		} catch (TalsaRaUtil.DrmLicenseUserMessageException e1) {
			e1.printStackTrace();
			// Only a license exception flagged as term-expired triggers deletion; any other
			// license exception just shows its own message.
			if(e1.isDrmTermExpire){
				try{

					int cm_contentId = Integer.parseInt(contentId);
					// The row is read before deletion because deleteContent needs it to find the
					// files, and DeleteContent needs its content and storage ids. A failure at any
					// step skips the remaining steps, but the toast still appears.
					AbookaSQLiteView_ContentBizRow deletedRownInfo = AbookaSQLiteView_ContentBiz
							.getInfo(AbookaSQLiteManager.getHelper(getApplicationContext()), cm_contentId);

					AbookaContentFileDeleteUtil.deleteContent(getApplicationContext(), deletedRownInfo);

					AbookaSQLiteChange_ContentMasterBiz.DeleteContent(
							AbookaSQLiteManager.getHelper(getApplicationContext()),
							deletedRownInfo.cm_contentId,
							deletedRownInfo.sm_storageId);

				}catch(NumberFormatException ne){
					ne.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				toastMessage("\uae30\uac04\uc774 \ub9cc\ub8cc\ub41c \ucee8\ud150\uce20 \uc785\ub2c8\ub2e4. \ucee8\ud150\uce20\ub97c \uc0ad\uc81c\ud569\ub2c8\ub2e4.");
			}else
				toastMessage(e1.getMessage());
		} catch (AbookaDrmTermExpireException e) {
			// Same lookup, file deletion and record deletion as the term-expired license case
			// above.
			e.printStackTrace();

			try{
				int cm_contentId = Integer.parseInt(contentId);
				AbookaSQLiteView_ContentBizRow deletedRownInfo = AbookaSQLiteView_ContentBiz
						.getInfo(AbookaSQLiteManager.getHelper(getApplicationContext()), cm_contentId);

				AbookaContentFileDeleteUtil.deleteContent(getApplicationContext(), deletedRownInfo);

				AbookaSQLiteChange_ContentMasterBiz.DeleteContent(
						AbookaSQLiteManager.getHelper(getApplicationContext()),
						deletedRownInfo.cm_contentId,
						deletedRownInfo.sm_storageId);

			}catch(NumberFormatException ne){
				ne.printStackTrace();
			}catch (Exception ee) {
				ee.printStackTrace();
			}
			toastMessage("\uae30\uac04\uc774 \ub9cc\ub8cc\ub41c \ucee8\ud150\uce20 \uc785\ub2c8\ub2e4. \ucee8\ud150\uce20\ub97c \uc0ad\uc81c\ud569\ub2c8\ub2e4.");
		}catch(Exception e2){
			// Covers construction failures other than the two DRM exceptions, including a bad
			// contentId.
			e2.printStackTrace();
			toastMessage("\ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
		}
		return newFileAccessor;
	}

	/**
	 * Turns an AQuery status into a user message that always ends with an error number. A null
	 * status gives 1000, an empty or null message gives 1001, and an exception while building the
	 * message gives 1002. Every other case uses the HTTP status code, and unrecognised messages
	 * are quoted as received.
	 */
	protected String getErrorMessage(AjaxStatus status){
		String msg = "";
		try{
			if(status == null)
				msg =  "\uc11c\ubc84\uc624\ub958 (\uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574\uc8fc\uc2dc \ubc14\ub78d\ub2c8\ub2e4.) \n(\uc624\ub958 \ubc88\ud638 : 1000)";
			else if(status.getMessage() == null || status.getMessage().equals(""))
				msg = "\uc11c\ubc84\uc624\ub958 (\uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574\uc8fc\uc2dc \ubc14\ub78d\ub2c8\ub2e4.) \n(\uc624\ub958 \ubc88\ud638 : 1001)";
			else if( "network error".equals(status.getMessage()) || "Internal Server Error".equals(status.getMessage()))
				msg = "\uc804\uc790\ucc45 \uc11c\ubc84\uc5d0 \uc5f0\uacb0\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.\n(\uc624\ub958 \ubc88\ud638 : " +status.getCode()+")";
			else if( "Not Found".equals(status.getMessage()))
				msg = "\uc11c\ubc84\uc624\ub958 (\uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574\uc8fc\uc2dc \ubc14\ub78d\ub2c8\ub2e4.) \n(\uc624\ub958 \ubc88\ud638 : " +status.getCode()+")";
			else msg = status.getMessage()+" (\uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574\uc8fc\uc2dc \ubc14\ub78d\ub2c8\ub2e4.) \n(\uc624\ub958 \ubc88\ud638 : " +status.getCode()+")";
		}catch(Exception e){
			e.printStackTrace();
			msg = "\uc11c\ubc84\uc624\ub958 (\uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574\uc8fc\uc2dc \ubc14\ub78d\ub2c8\ub2e4.) \n(\uc624\ub958 \ubc88\ud638 : 1002)";
		}
		return msg;
	}
	/**
	 * Expects "yyyy-MM-dd". The text is split on "-" and each part is parsed as an int, so any
	 * other shape throws out of this method.
	 */
	protected boolean checkDate(String requestDate){
		boolean bRet = false;
		String [] date = requestDate.split("-");
		Calendar aDate = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one; this set call keeps the current
		// time of day.
		aDate.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1 , Integer.parseInt(date[2]));
		// Since aDate keeps the time of day it was created with and bDate is taken a moment later,
		// a request date equal to today normally returns true.
		Calendar bDate = Calendar.getInstance();
		// true when now is past the given yyyy-MM-dd date
		if(bDate.after(aDate))
			bRet = true;
		else bRet = false;
		return bRet;
	}
	/**
	 * Returns versionName from this app's own package info.
	 */
	protected String getVision(){
		PackageInfo pi = null;
		try {
		    pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}
}
