/*
 * Implements the store-mode settings screen. It shows the saved screen option, the login state and
 * the app version, and routes each click to one of three outcomes: a dialog, a child activity, or
 * finishing with a result intent whose DATA_TYPE extra (and sometimes URL) tells the caller where
 * to go next. Login runs through LoginDialog, which reports back via returnEventListener. Results
 * from the account-settings child (request 17) are passed straight on to this activity's caller.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import java.util.HashMap;

import org.bridalor.android.ui.dailog.LoginDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;

public class BridalorSettingActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	private AQuery aq;
	
	/**
	 * Labels from R.array.setting; the saved setting-screen value is used directly as an index
	 * here, so it must lie within this array.
	 */
	private String[] items = null;
	
    /**
     * Built lazily on the first getChoisDialog call and reshown on later calls rather than
     * rebuilt.
     */
    private AlertDialog choisDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bridalor_setting);
		setTitleOnClickListener(this, "", 28);
		setMenuOnClickListener(this);
		
		initScreen();
		
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);
				
		items = getResources().getStringArray(R.array.setting);

		aq = new AQuery(this);
		aq.id(R.id.tv_screen_setting).text(items[App_DB.getSettingScreen(BridalorSettingActivity.this)]);
		aq.id(R.id.linear_library_account_setting).clicked(this);
		aq.id(R.id.tv_screen_setting).clicked(this);
		aq.id(R.id.linear_guide1).clicked(this);
		aq.id(R.id.linear_guide2).clicked(this);
		aq.id(R.id.linear_guide4).clicked(this);
		aq.id(R.id.linear_login).clicked(this);
		aq.id(R.id.linear_guest_join).clicked(this);
		aq.id(R.id.tv_vision).text("bridalor ebook reader v"+getVision());
		
		initLogin();
	}
	
	/**
	 * Sets the store id text and the login/logout label from isLogin(); runs at creation and again
	 * after an in-dialog login succeeds.
	 */
	private void initLogin(){
		if(isLogin()){
			// A failure reading the store id is only printed; the label still switches to logout.
			try {
				aq.id(R.id.tv_store_id).text(App_DB.getSTORE_ID(getApplicationContext()));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			aq.id(R.id.tv_login).text(getResources().getString(R.string.logout));
		}else{
			aq.id(R.id.tv_store_id).text("");
			aq.id(R.id.tv_login).text(getResources().getString(R.string.login));
		}
	}
		
    public void getChoisDialog(final int position) {

		if (choisDialog == null) {
			choisDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.setting))
					.setSingleChoiceItems(
							items,
							position,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {	
									// The choice is saved before initScreen runs, so initScreen
									// applies the newly selected option.
									App_DB.setSettingScreen(BridalorSettingActivity.this, whichButton);
									aq.id(R.id.tv_screen_setting).text(items[whichButton]);
									initScreen();
									choisDialog.dismiss();
								}
							}).create();

		}
		choisDialog.show();
	}

	/**
	 * Passed to LoginDialog; only StoreLoginEvnet has a body, and every other callback is ignored
	 * on this screen.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener() {
		
		@Override
		public void showReturnBookDialog(String msg) {
		}
		
		@Override
		public void downBook(String file_path, int position) {
		}
		
		@Override
		public void returnOk(int position) {
		}
		
		@Override
		public void search(String query) {
		}
		
		@Override
		public void categoryClick(int current, HashMap<String, Object> map,int idFlag,String query) {
		}
		
		@Override
		public void login(int confirm, HashMap<String, String> hm) {
		}
		
		@Override
		public void logout(HashMap<String, String> hm) {
		}
		
		@Override
		public void orderBy(String selectItem) {
		}
		
		@Override
		public void bookCase(int positon, String type, String query) {
		}
		
		@Override
		public void checked(boolean stutus, int position) {
		}
		
		@Override
		public void moveBookGroup(int positon) {
		}
		
		@Override
		public void StoreLoginEvnet(String url) {
			// The marker "LOGIN_OK" means login finished in place, so the screen refreshes. Any
			// other string is returned to the caller as a URL with DATA_TYPE 33, the same code the
			// guest-join row uses. A null url throws NullPointerException.
			if(url.equals("LOGIN_OK")){
				setLoginBtn(false);
				initLogin();
			}else{
				Intent intent = getIntent();
				intent.putExtra("URL", url);
				intent.putExtra("DATA_TYPE", 33);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}
	};
	
	
	@Override
	public void onClick(View v) {
		
		// Every click except the menu button closes the menu first, so an open menu does not
		// linger over the new action.
		if(v.getId() != R.id.btn_menu){
			hideMenu();
		}
		
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
		case R.id.linear_login:
			// The same row toggles: logged in asks to log out, logged out opens the login dialog.
			if(isLogin()){
				logoutDialog();
			}else{
	            LoginDialog ld = new LoginDialog(this,returnEventListener);
	            ld.show();
			}
			break;
		case R.id.btn_mybook:
			// Navigation cases reuse the launching intent, add a DATA_TYPE code and finish; the
			// caller interprets the code. For example, btn_mybook and tv_bridalor_store both send
			// 2.
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 2);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		case R.id.linear_library_account_setting:
			intent = new Intent(this,LibraryAccountSettingActivity.class);
			// Request code 17 is matched in onActivityResult to forward the child's result.
			startActivityForResult(intent,17);
			break;
		case R.id.tv_screen_setting:
			// The saved value becomes the preselected item of the choice dialog.
			getChoisDialog(App_DB.getSettingScreen(this));
			break;
		case R.id.linear_guide1:
			intent = new Intent(this,WebActivity.class);
			intent.putExtra("URL", UrlParserUtil.b2cGuideUrl);
			startActivity(intent);
			break;
		case R.id.linear_guide4:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 6);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.linear_guest_join:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 33);
			intent.putExtra("URL", UrlParserUtil.storeGuestJoinUrl);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.linear_guide2:
			intent = new Intent(this,WebActivity.class);
			intent.putExtra("URL", UrlParserUtil.b2bGuideUrl);
			startActivity(intent);
			break;
		case R.id.tv_bridalor_store:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 2);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_down_book:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_my_shop:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_localfile_add:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 32);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initScreen();

		// The login button is refreshed after any child returns, since login state may have
		// changed there.
		if(isLogin()){
			setLoginBtn(false);
		}else{
			setLoginBtn(true);
		}
		
		// Only an OK result with data from account settings is forwarded. That data becomes this
		// screen's result and the screen closes; otherwise it stays open.
		if(requestCode == 17){
			if(resultCode == RESULT_OK && data != null){
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideMenu();
		return false;
	}
}
