/*
 * Decides where the app starts. It first applies the keep-screen-on option, then reads the saved
 * start choice. For a known choice it waits one second and runs versionCheckTask, which fetches
 * the latest version over the network on a background thread, compares it with the installed
 * versionName, and either opens the chosen screen or sends the user to the market page. Otherwise
 * the choice buttons appear, and a click saves the choice and opens that screen. All delayed work
 * goes through one Handler, which is cleared in onDestroy.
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
 * Start screen. With a saved choice of "BRIDALOR" or "LIBRARY" it runs a version check and opens that
 * screen. With any other saved value it shows both choice buttons after 2 seconds.
 */
public class IntroActivity2 extends Activity implements View.OnClickListener {

	AQuery aq = null;
	/**
	 * Becomes true only when the choice buttons appear; until then the back key is swallowed
	 * without asking to close.
	 */
	private boolean isIntro = false;

	/**
	 * Holds every delayed runnable of this screen, so onDestroy can cancel them all at once.
	 */
	Handler handler = new Handler();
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
		// A null token removes every pending callback, so no delayed version check or button
		// reveal fires after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initIntro(){
		
		aq = new AQuery(this);
		aq.id(R.id.btn_mekiasite).clicked(this);
		aq.id(R.id.btn_library).clicked(this);
		
		if(App_DB.getBridalorUse(this).equals("BRIDALOR")){
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new versionCheckTask(STORE).execute();
				}
			}, 1000);
			
			
		}else if(App_DB.getBridalorUse(this).equals("LIBRARY")){
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new versionCheckTask(LIBRARY).execute();
				}
			}, 1000);
			
		}else{
			aq = new AQuery(this);
			aq.id(R.id.btn_mekiasite).clicked(this);
			aq.id(R.id.btn_library).clicked(this);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Set in the same runnable that reveals the buttons, so the close dialog
					// becomes reachable only once a choice can be made.
					isIntro = true;
					aq.id(R.id.btn_mekiasite).visibility(View.VISIBLE);
					aq.id(R.id.btn_library).visibility(View.VISIBLE);
				}
			}, 2000);
	
		}
		
	}
	
	/**
	 * Compares dot-separated parts numerically, and a missing part counts as 0. For example, "1.2"
	 * vs "1.10" gives 2<10, so -1; "1.0" vs "1" gives 0. A non-numeric part throws
	 * NumberFormatException.
	 */
	private int compareVersionNames(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}
	
	/**
	 * Task type codes that select the screen opened after a successful check.
	 */
	final int STORE = 1;
	final int LIBRARY = 2;
	
	public class versionCheckTask extends AsyncTask<XmlDom, Boolean, Boolean>{
		
		int type = 0;
		
		public versionCheckTask(int type) {
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(XmlDom... arg0) {
			String url = UrlParserUtil.getVersionApiUrl(getPackageName());
			AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
			cb.url(url).type(XmlDom.class);
			cb.timeout(1000);
			// sync blocks this background thread until the response or the 1000 ms timeout set
			// above.
			aq.sync(cb);
			
			Boolean b;
			
			XmlDom xml = cb.getResult();
			// A missing result, such as a timeout, counts as up to date, so the app still opens.
			if (xml == null) {
				b =  true;
			} else {
				
				try {
					String apiAppVerSion = xml.text("VERSION").trim();
					String manifestVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					
					// A server version not newer than the installed one lets the app proceed.
					// Server "2.1" vs installed "2.1.0" gives 0, so true; server "2.2" gives 1, so
					// false and the market page opens.
					if (compareVersionNames(apiAppVerSion, manifestVersion) <= 0){
						b = true;
					}else{
						b = false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					b = true;
				}
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean isVersion) {
			
			if(isVersion){
				if(type == STORE){
					Intent intent= new Intent(IntroActivity2.this,StoreActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent= new Intent(IntroActivity2.this,MyBookActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				// If no app handles the market: URI, the error is printed and the screen still
				// closes.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
			
		}
		
	}
	
	/**
	 * Option 0 never keeps the screen on, 1 keeps it on only at 25% battery or more, 2 only at 50%
	 * or more, and 3 always. Other values leave the flag unchanged. The battery is read only when
	 * this runs, not on later changes.
	 */
	private void initScreen(){
		int position = App_DB.getSettingScreen(this);
		switch (position) {
		case 0:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 1:
			if( getBatteryPercentage(this) >= 25){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			
			break;
		case 2:
			if( getBatteryPercentage(this) >= 50){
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
	    // Registering a null receiver returns the last sticky battery broadcast without
	    // subscribing.
	    Intent batteryStatus = context.registerReceiver(null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
	    int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
	    int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
	    // The percentage is truncated: level 37 of scale 50 gives 74. If both extras are missing,
	    // -1/-1 gives 100.
	    float batteryPct = level / (float) scale;
	    return (int)(batteryPct * 100);
	}
	
	private void closeDialog() {
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		alert_confirm
		.setMessage(getResources().getString(R.string.close_message))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
			// Yes ends this screen, sends the task to the background and then kills the whole
			// process.
			public void onClick(DialogInterface dialog, int which) {
				finish();
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 종료 시키기
			}
		}).setNegativeButton(getResources().getString(R.string.no),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.setTitle(getResources().getString(R.string.close));
		alert.show();
		
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_mekiasite:
			// Saving the choice makes later launches skip the buttons and take the version-check
			// path for that choice.
			App_DB.setBridalorUse(this, "BRIDALOR");
			intent= new Intent(IntroActivity2.this,StoreActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_library:
			App_DB.setBridalorUse(this, "LIBRARY");
			intent= new Intent(IntroActivity2.this,MyBookActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		
		// Back is always consumed; other keys return false and pass on.
		case KeyEvent.KEYCODE_BACK:
			if(isIntro){
				closeDialog();
			}
			handled = true;
			break;
		}
		return handled;
	}

}
