/*
 * Decides the startup route. initIntro reads the stored mode, and for a known mode it posts a
 * versionCheckTask after 1 s; the task blocks on a version request in the background, then opens
 * that mode's screen or the app's store page. On first run the two mode buttons appear, and
 * onClick saves the chosen mode and opens its screen directly, without a version check. Every
 * delayed post goes through the shared handler so onDestroy can drop it, and isIntro, set when the
 * buttons appear, gates the exit dialog on back.
 */
package org.bridalor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * Entry screen. A stored choice of "BRIDALOR" or "LIBRARY" runs a version check and then opens that
 * mode. With no stored choice, it shows both buttons after 2 s.
 */
public class IntroActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set in initIntro and also used by versionCheckTask for its blocking request.
	 */
	AQuery aq = null;
	/**
	 * Becomes true once the buttons are shown; only then does back open the close dialog.
	 */
	private boolean isIntro = false;
	Handler handler = new Handler();
	
	/**
	 * Mode codes passed to versionCheckTask; they pick the screen opened after the check.
	 */
	final int STORE = 1;
	final int LIBRARY = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);
		initScreen();
		
		initIntro();
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending delayed runnables, so no task start or button change runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initIntro(){		
		
		aq = new AQuery(this);
		aq.id(R.id.btn_mekiasite).clicked(this);
		aq.id(R.id.btn_library).clicked(this);
		// 멕이아 앱이면..
		if(App_DB.getBridalorUse(IntroActivity.this).equals("BRIDALOR")){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new versionCheckTask(STORE).execute();
				}
			}, 1000);			
		}else if(App_DB.getBridalorUse(IntroActivity.this).equals("LIBRARY")){
			// 도서관 앱이면..
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new versionCheckTask(LIBRARY).execute();
				}
			}, 1000);
		}else{
			// 최초 설치시
			aq = new AQuery(this);
			aq.id(R.id.btn_mekiasite).clicked(this);
			aq.id(R.id.btn_library).clicked(this);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isIntro = true;
					aq.id(R.id.btn_mekiasite).visibility(View.VISIBLE);
					aq.id(R.id.btn_library).visibility(View.VISIBLE);
				}
			}, 2000);
		}
		
		
		
	}
	
	/**
	 * Runs the version check off the main thread. A true result opens the mode's screen, and false
	 * opens the app's store page.
	 */
	public class versionCheckTask extends AsyncTask<XmlDom, Boolean, Boolean>{
		int type = 0;
		
		public versionCheckTask(int type){
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(XmlDom... params) {
			String url = UrlParserUtil.getVersionApiUrl(getPackageName());
			
			AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
			cb.url(url).type(XmlDom.class);
			// aq.sync blocks this background thread until a response arrives or 1000 ms pass.
			cb.timeout(1000);
			aq.sync(cb);
			
			XmlDom xml = cb.getResult();
			
			if(xml == null){
				// Request Time out는 playStore로  넘어가지 않는다.
				return true;				
			}else{
				// Versions are compared part by part, so "1.10" is above "1.9". Any parse failure
				// lands in the catch and starts the app.
				try{
					// api에서 넘어온 버전 정보
					String apiVersionName = xml.text("VERSION").trim();
					
					// 현재 manifest에 선언된 버전 정보
					String manifestVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

					// The app opens unless the API version is newer. For API "1.9" and manifest
					// "1.10", compareVersions returns -1, so the result is true.
					if(compareVersions(apiVersionName, manifestVersionName) <= 0){
						return true;
					}else{
						return false;
					}
				}catch(Exception e){
					e.printStackTrace();
					// 버전에 대한 정보를 가져오지 못했습니다.
					return true;
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean isVersion) {
			if(isVersion){				
				// Any type other than STORE, which here means LIBRARY, opens MyBookActivity.
				if(type == STORE){
					Intent intent = new Intent(IntroActivity.this, StoreActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(IntroActivity.this, MyBookActivity.class);
					startActivity(intent);
					finish();
				}
			}else{						
				// With no handler for the market link, the exception is caught and the activity
				// still finishes.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
				
				finish();
			}
		}

	}
	
	
	/**
	 * Returns -1, 0 or 1. Missing or empty parts count as 0, so "1.0" equals "1" and "1..2" equals
	 * "1.0.2". A non-numeric part such as "1.0b" throws NumberFormatException, which
	 * doInBackground catches.
	 */
	private int compareVersions(String a, String b){
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++){
			int va = (i < pa.length && pa[i].length() > 0) ? Integer.parseInt(pa[i]) : 0;
			int vb = (i < pb.length && pb[i].length() > 0) ? Integer.parseInt(pb[i]) : 0;
			if(va != vb){
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
	
	

	/**
	 * Applies the stored keep-screen-on setting. 0 clears it, 3 always sets it, and 1 and 2 set it
	 * only at 25% or 50% battery or above; any other value leaves the flag as it is.
	 */
	private void initScreen(){
		int position = App_DB.getSettingScreen(this);

		switch (position) {
		case 0:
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
		case 3:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}
	
	private int getBatteryPercentage(Context context) {
	    // Reads the sticky battery broadcast without registering a receiver; for example, level 37
	    // on scale 100 gives 37.
	    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    float batteryPct = level / (float) scale;
	    return (int) (batteryPct * 100);
	}
	
	/**
	 * Yes finishes the activity, moves the task back and kills the process; no only cancels the
	 * dialog.
	 */
	private void closeDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setMessage(getResources().getString(R.string.close_message))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			finish();
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		}
		});
		dialog.setTitle(getResources().getString(R.string.close));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 멕이아 사이트 사용시
		case R.id.btn_mekiasite:
			// The stored choice makes later launches skip the buttons and go through the version
			// check.
			App_DB.setBridalorUse(IntroActivity.this, "BRIDALOR");
			// 멕이아 store 실행
			Intent intent = new Intent(this, StoreActivity.class);
			
			startActivity(intent);
			finish();
			
			break;
		// 멕이아 LIBRARY 사용시
		case R.id.btn_library:
			App_DB.setBridalorUse(IntroActivity.this, "LIBRARY");
			// 도서관 앱 사용시
			Intent intent2 = new Intent(IntroActivity.this, MyBookActivity.class);
			startActivity(intent2);
			finish();
			
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so it never closes this screen directly; it shows the close
		// dialog only once isIntro is set.
		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isIntro)
				closeDialog();
			bRet = true;
			break;
		}
		return bRet;
	}	
}
