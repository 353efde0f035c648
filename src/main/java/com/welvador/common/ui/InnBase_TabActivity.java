/*
 * Abstract tab-hosting activity base that logs each lifecycle callback around its super call and
 * closes itself on a control broadcast. Subclasses supply the debug switch, log tag, class label
 * and a namespace string; DebugLog writes only when the switch is on, while ErrorLog always
 * writes. onCreate registers an inner receiver for broadcasts whose action equals the namespace,
 * and onDestroy unregisters it, so the two must stay paired. An intent carrying extra "ACTIVITY"
 * with value "ACTIVITY_CLOSE" makes onBroadcastReceiver call finish; any other intent is only
 * logged.
 */
package com.welvador.common.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public abstract class InnBase_TabActivity extends TabActivity{
    
    private static final String TAG = "inno";
	private static String CLASS = "InnBase_TabActivity";
	private static boolean D = false;
	
	/**
	 * Extra key and value checked by onBroadcastReceiver; a sender puts this key with
	 * ACTIVITY_CLOSE into an intent whose action is the receiver's namespace.
	 */
	public static String	ACTION_ACTIVITY_CONTROL_TYPE = "ACTIVITY";
	public static String	ACTION_ACTIVITY_CONTROL_VALUE_ACTIVITY_CLOSE = "ACTIVITY_CLOSE";
	
	/**
	 * The base class only clears this in onDestroy and never posts to it.
	 */
	protected Handler 		mHandler = null;
	
	/**
	 * getDebugEnable must return non-null: DebugLog unboxes it, so null throws
	 * NullPointerException on each DebugLog call.
	 */
	abstract protected Boolean getDebugEnable();
	abstract protected String getDebugClassName();
	abstract protected String getDebugTagName();
	/**
	 * Used as the broadcast action this activity listens for; every activity registered with the
	 * same namespace receives the same broadcast, so one close broadcast finishes each of them.
	 */
	abstract protected String getNamespace();
	
	protected void DebugIntent() {
    	Intent intent = getIntent();
    	if ( intent == null ) {
    		DebugLog("DebugIntent - None Intent");
    	}else {
    		DebugLog("DebugIntent - Action : " + intent.getAction() );
    		DebugLog("DebugIntent - Package : " + intent.getPackage() );
    		DebugLog("DebugIntent - Scheme : " + intent.getScheme() );
    		DebugLog("DebugIntent - URI : " + intent.toURI() );
    	}
	}
	
	protected void DebugLog(String msg) {
		if ( getDebugEnable() ) {
			Log.v( getDebugTagName(), getDebugClassName() + ", " + msg );
		}
	}
	
	protected void ErrorLog(String msg) {
		Log.e( getDebugTagName(), getDebugClassName() + ", " + msg );
	}
	
	/**
	 * Held in a final field so the instance registered in onCreate is the one unregistered in
	 * onDestroy; it forwards to the overridable onBroadcastReceiver.
	 */
	private final BroadcastReceiver broadcastReceiver_ActivityControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			onBroadcastReceiver(arg0, arg1);
		}
	};
    
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	DebugLog("Base onCreate Start(" + ( (savedInstanceState == null) ? "NULL" : "EXIST" ) + ")");
    	super.onCreate(savedInstanceState);
    	
    	// Registered after super.onCreate, so a broadcast sent before this point is not received.
    	registerReceiver(broadcastReceiver_ActivityControl, new IntentFilter(getNamespace()));
    	
        DebugLog("Base onCreate End ("+ ( (savedInstanceState == null) ? "NULL" : "EXIST" ) +")");
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
    	DebugLog("Base onRestoreInstanceState Start(" + ( (savedInstanceState == null) ? "NULL" : "EXIST" ) + ")");
    	
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	DebugLog("Base onRestoreInstanceState End(" + ( (savedInstanceState == null) ? "NULL" : "EXIST" ) + ")");
    }
    
    @Override
    protected void onRestart() {
    	DebugLog("Base onRestart Start()");
    	
    	if ( isFinishing() ) {
    		DebugLog("Base onRestart - isFinishing = true");
    	}
    	
    	super.onRestart();
    	
    	DebugLog("Base onRestart End()");
    }
    
    @Override
    protected void onStart() {
    	DebugLog("Base onStart Start()");
    	
    	super.onStart();
    	
    	if ( isFinishing() ) {
    		DebugLog("Base onStart - isFinishing = true");
    	}
    	
    	DebugLog("Base onStart End()");
    }
    
    @Override
    protected void onResume() {
    	DebugLog("Base onResume Start()");
    	
    	super.onResume();
    	
    	DebugLog("Base onResume End()");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	DebugLog("Base onSaveInstanceState Start(" + ( (outState == null) ? "NULL" : "EXIST" ) + ")");
    	
    	super.onSaveInstanceState(outState);
    	
    	DebugLog("Base onSaveInstanceState End(" + ( (outState == null) ? "NULL" : "EXIST" ) + ")");
    }
    
    @Override
    protected void onPause() {
    	DebugLog("Base onPause Start()");
    	
    	super.onPause();
    	
    	if ( isFinishing() ) {
    		DebugLog("Base onPause - isFinishing = true");
    	}
    	
    	DebugLog("Base onPause End()");
    }
    
    @Override
    protected void onStop() {
    	DebugLog("Base onStop Start()");
    	
    	super.onStop();
    	
    	DebugLog("Base onStop End()");
    }
    
    @Override
    protected void onDestroy() {
    	DebugLog("Base onDestroy Start()");
    	
    	// isFinishing separates a finish() call, including one caused by the close broadcast, from
    	// the system tearing the activity down.
    	if ( isFinishing() ) {
    		DebugLog("Base onDestroy - Self Destroy");
    	}else {
    		DebugLog("Base onDestroy - System Destroy");
    	}
    	if ( mHandler != null ) { mHandler = null; }
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver_ActivityControl);
    	
    	super.onDestroy();
    	
    	DebugLog("Base onDestroy End()");
    }
    
    protected void onBroadcastReceiver(Context context, Intent intent){
    	DebugLog("Base onBroadcastReceiver - Start");
    	
    	// A null intent, a missing extra or any other value leaves the activity running; only an
    	// exact, case-sensitive match with ACTIVITY_CLOSE finishes it.
    	if ( intent != null ) {
    		String value = intent.getStringExtra(ACTION_ACTIVITY_CONTROL_TYPE);
    		if ( value != null ) {
    			if ( value.equals( ACTION_ACTIVITY_CONTROL_VALUE_ACTIVITY_CLOSE ) ) {
    				DebugLog("Base onBroadcastReceiver - value is close");
    				finish();
    			}
    		}
    	}
    	
    	DebugLog("Base onBroadcastReceiver - End");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	DebugLog("Base onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	protected void onNewIntent(Intent intent){
    	DebugLog("Base onNewIntent");
    	
    	super.onNewIntent(intent);
    	
    	DebugIntent();
    }
    
    @Override
    public void onBackPressed() {
    	// Back key is swallowed; only logged
    	DebugLog("Base onBackPressed");
    }
}
