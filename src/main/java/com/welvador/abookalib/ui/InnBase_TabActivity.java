/*
 * Tab-host version of the base activity, which subclasses configure through abstract getters for
 * the debug switch, log tag, class name and broadcast action. onCreate registers a receiver, built
 * around this activity, for the getNamespace action, and onDestroy unregisters it. handleBroadcast
 * finishes the activity when an intent carries the close extra. The other lifecycle callbacks only
 * log entry and exit: verbose when debugging is on, and always at error level for state save and
 * restore.
 */
package com.welvador.abookalib.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public abstract class InnBase_TabActivity extends TabActivity
{
	private static String debugTag = "InnBase_TabActivity";
	private static boolean debugEnabled = false;
	/**
	 * Unboxed in logDebug, so returning null throws.
	 */
	protected abstract Boolean getDebugEnable();
	
	protected abstract String getNamespace();
	
    protected abstract String getDebugTagName();
    protected abstract String getDebugClassName();
    
	/**
	 * Same strings as the plain base activity's, but separate fields: reassigning one class's
	 * values does not affect the other's matching.
	 */
	public static String ACTIVITY_EXTRA = "ACTIVITY";
	public static String ACTIVITY_CLOSE_VALUE = "ACTIVITY_CLOSE";
	
	/**
	 * Formats "ClassName, message" and logs it at verbose level only when debugging is enabled.
	 */
	private void logDebug(String message)
	{
		if(getDebugEnable())
		{
			String debugLog = String.format("%s, %s", getDebugClassName(), message);
			Log.v(getDebugTagName(), debugLog);
		}
	}
	
	/**
	 * Always logs, at error level; used for save and restore.
	 */
	private void logError(String message)
	{
		String debugLog = String.format("%s, %s", getDebugClassName(), message);
		Log.e(getDebugTagName(), debugLog);
	}

	protected Handler handler = null;

	/**
	 * Created with the instance, so the object unregistered in onDestroy is the one registered in
	 * onCreate.
	 */
	private final BroadcastReceiver closeReceiver = new TabActivityReceiver(this);
	
	/**
	 * Finishes only on an exact ACTIVITY_CLOSE_VALUE under the ACTIVITY key; anything else just
	 * logs.
	 */
	protected final void handleBroadcast(final Intent intent) 
	{
	    logDebug("Base onBroadcastReceiver - Start");
		
	    if (intent != null) {
	        String value = intent.getStringExtra(ACTIVITY_EXTRA);

	        if (value != null && value.equals(ACTIVITY_CLOSE_VALUE)) {
	            logDebug("Base onBroadcastReceiver - value is close");
	            finish();
	        }
	    }
		
	    logDebug("Base onBroadcastReceiver - End");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		logDebug("Base onActivityResult "+"requestCode:"+requestCode+",resultCode:"+resultCode);
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		
	}
	
	/**
	 * Without a call to super, back does not finish this activity.
	 */
	@Override
	public void onBackPressed() {

		logDebug("Base onBackPressed");
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		logDebug("Base onCreate Start(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");

		super.onCreate(savedInstanceState);
		
		
		// Each onCreate registers once; the unregisterReceiver in onDestroy is the matching call.
		registerReceiver(closeReceiver, new IntentFilter(getNamespace()));
		logDebug("Base onCreate End (" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
	}

	@Override
	protected void onDestroy() {

		logDebug("Base onDestroy Start()");
		
		if(isFinishing()) {
			logDebug("Base onDestroy - Self Destroy");
			
		} else { 
			logDebug("Base onDestroy - System Destroy");
		}
		
		if(handler != null) {
			handler = null;
		}

		unregisterReceiver(closeReceiver);
		
		super.onDestroy();
		
		logDebug("Base onDestroy End()");
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		
		logDebug("Base onNewIntent");
		
		super.onNewIntent(newIntent);
		
		// getIntent still returns the intent held before, since the new one is not set, so its
		// fields are what get logged.
		Intent i = getIntent();
		
		if(i == null) {
			logDebug("DebugIntent - None Intent");
			
		} else {
			
			String text;
			
			text = i.getAction();
			logDebug("DebugIntent - Action : " + text);
			
			text = i.getPackage();
			logDebug("DebugIntent - Package : " + text);
			
			text = i.getScheme();
			logDebug("DebugIntent - Scheme : " + text);
			
			text = i.toURI();
			logDebug("DebugIntent - URI : " + text);
			 
		}

	}

	@Override
	protected void onPause() {

		logDebug("Base onPause Start()");
		
		super.onPause();
		
		
		if(isFinishing()) {
			logDebug("Base onPause - isFinishing = true");
		}
		
		logDebug("Base onPause End()");
	}

	@Override
	protected void onRestart() {

		logDebug("Base onRestart Start()");
		
		if(isFinishing()) {
			logDebug("Base onRestart - isFinishing = true");
		}
		
		super.onRestart();
		
		logDebug("Base onRestart End()");
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		
		logError("Base onRestoreInstanceState Start(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
		
		super.onRestoreInstanceState(savedInstanceState);
		
		logError("Base onRestoreInstanceState End(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
	}

	@Override
	protected void onResume() {
		
		logDebug("Base onResume Start()");
		
		super.onResume();
		
		logDebug("Base onResume End()");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		
		logError("Base onSaveInstanceState Start(" + ((outState == null) ? "NULL" : "EXIST") + ")");
		
		super.onSaveInstanceState(outState);
		
		logError("Base onSaveInstanceState End(" + ((outState == null) ? "NULL" : "EXIST") + ")");
	}

	@Override
	protected void onStart() {

		logDebug("Base onStart Start()");
		
		super.onStart();

		if(isFinishing()) {
			logDebug("Base onStart - isFinishing = true");
		}
		
		logDebug("Base onStart End()");
	}

	@Override
	protected void onStop() {

		logDebug("Base onStop Start()");
		
		super.onStop();
		
		logDebug("Base onStop End()");
	}

}
