/*
 * Implements the library-mode settings screen. It shows the saved screen option and the app
 * version, and sends most clicks back to the caller as a result intent carrying a DATA_TYPE code.
 * Account settings open as a child with request 17, and their OK result is forwarded. A hidden tap
 * counter on setting_linear reveals the device id in an alert.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;

public class LibrarySettingActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	private AQuery aq;
	
	private String[] items = null;
	/**
	 * Tap counter for setting_linear, shared by every click. It is reset by the delayed runnable
	 * or when the alert is shown.
	 */
	private int i = 0;
	
    private AlertDialog choisDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_setting);
		initScreen();
		setTitleOnClickListener(this, "", 28);
		setMenuOnClickListener(this);
		
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);
				
		items = getResources().getStringArray(R.array.setting);

		aq = new AQuery(this);
		// The saved setting-screen value indexes items directly, so it must be a valid index.
		aq.id(R.id.tv_screen_setting).text(items[App_DB.getSettingScreen(LibrarySettingActivity.this)]);
		aq.id(R.id.linear_library_account_setting).clicked(this);
		aq.id(R.id.tv_screen_setting).clicked(this);
		aq.id(R.id.linear_guide1).clicked(this);
		aq.id(R.id.linear_guide4).clicked(this);

		
		aq.id(R.id.tv_vision).text("bridalor ebook reader v"+getVision());
		// more than five taps within a second shows the device id
		aq.id(R.id.setting_linear).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap schedules the 1000 ms reset, so the sixth tap must land
				// inside that window. A reset still pending after the alert just sets 0 again.
				i++;
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						i=0;
					}
				};
				if(i == 1){
					handler.postDelayed(r, 1000);
				} else if (i > 5){
					i=0;
					macAlert();
				}
			}
		});
		
	}
	
	/**
	 * Not cancelable, so only the OK button closes it; its listener does nothing beyond the
	 * default dismiss.
	 */
	private void macAlert(){
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		alert_confirm
		.setMessage(App_DB.getUDID(this))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.setTitle("디바이스번호");
		alert.show();

	}
	
    /**
     * Built once and reshown; selecting an item saves it before initScreen runs so the new option
     * takes effect at once.
     */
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
									App_DB.setSettingScreen(LibrarySettingActivity.this, whichButton);
									aq.id(R.id.tv_screen_setting).text(items[whichButton]);
									initScreen();
									choisDialog.dismiss();
								}
							}).create();

		}
		choisDialog.show();
	}

	
	@Override
	public void onClick(View v) {
		
		if(v.getId() != R.id.btn_menu){
			hideMenu();
		}
		
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_library:
		// This screen has no login dialog; the library and login buttons both just return
		// DATA_TYPE 4.
		case R.id.btn_login:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		// btn_mybook and tv_mybook both return 3.
		case R.id.btn_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		case R.id.linear_library_account_setting:
			intent = new Intent(this,LibraryAccountSettingActivity.class);
			startActivityForResult(intent,17);
			break;
		case R.id.tv_screen_setting:
			getChoisDialog(App_DB.getSettingScreen(LibrarySettingActivity.this));
			break;
		case R.id.linear_guide1:
			intent = new Intent(this,WebActivity.class);
			// Unlike store mode, this guide row opens the b2b guide.
			intent.putExtra("URL", UrlParserUtil.b2bGuideUrl);
			startActivity(intent);
			break;
		case R.id.linear_guide4:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 6);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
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
		// Only the screen option is reapplied; no login state is refreshed here. An OK result with
		// data from request 17 becomes this screen's result and closes it.
		initScreen();
		if(requestCode == 17){
			if(resultCode == RESULT_OK && data != null){
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false keeps ScrollView scrolling while any open menu is hidden.
		hideMenu();
		return false;
	}
}
