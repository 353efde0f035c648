package com.welvador.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Base screen: logs lifecycle steps when the subclass enables debugging, keeps the display info
 * of the screen, finishes itself when a close broadcast arrives on its namespace, and offers a
 * handler that shows an error in a one-button dialog and then finishes the screen.
 */
public abstract class InnBase_Activity extends Activity {
	
	private static final String TAG = "inno";
	private static String CLASS = "InnBase_Activity";
	private static boolean D = false;
	
	public static String	ACTION_ACTIVITY_CONTROL_TYPE = "ACTIVITY";
	public static String	ACTION_ACTIVITY_CONTROL_VALUE_ACTIVITY_CLOSE = "ACTIVITY_CLOSE";
	
	protected Handler 		mHandler = null;
	/** Created in onCreate before the subclass body runs on it. */
	public InnDisplayInfo	displayInfo = null;
	/** Created with the activity, so it runs on the main thread whichever thread sends to it. */
	protected ErrorActivityFinish_Handler mErrorFinishHandler = new ErrorActivityFinish_Handler();
	
	/**
	 * Must not return null: DebugLog unboxes this Boolean.
	 */
	abstract protected Boolean getDebugEnable();
	abstract protected String getDebugClassName();
	abstract protected String getDebugTagName();
	/**
	 * Action string for the close receiver registered in onCreate.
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
	
	private final BroadcastReceiver broadcastReceiver_ActivityControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			onBroadcastReceiver(arg0, arg1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog("Base onCreate Start(" + ( (savedInstanceState == null) ? "NULL" : "EXIST" ) + ")");
		if ( displayInfo == null ) {
			displayInfo = new InnDisplayInfo(this);
		}
		super.onCreate(savedInstanceState);
		
		// Paired with the unregister in onDestroy. From Android 13 on the export flag is required.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver_ActivityControl, new IntentFilter(getNamespace()), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver_ActivityControl, new IntentFilter(getNamespace()));
		}
		
		DebugLog("Base onCreate End ("+ ( (savedInstanceState == null) ? "NULL" : "EXIST" ) +")");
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
		if ( mHandler != null ) { mHandler = null; }
		unregisterReceiver(broadcastReceiver_ActivityControl);
		super.onDestroy();
		DebugLog("Base onDestroy End()");
	}
	
	/**
	 * Finishes only when the extra under ACTION_ACTIVITY_CONTROL_TYPE equals ACTIVITY_CLOSE.
	 */
	protected void onBroadcastReceiver(Context context, Intent intent){
		DebugLog("Base onBroadcastReceiver - Start");
		if ( intent != null ) {
			String value = intent.getStringExtra(ACTION_ACTIVITY_CONTROL_TYPE);
			if ( value != null && value.equals( ACTION_ACTIVITY_CONTROL_VALUE_ACTIVITY_CLOSE ) ) {
				DebugLog("Base onBroadcastReceiver - value is close");
				finish();
			}
		}
		DebugLog("Base onBroadcastReceiver - End");
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		DebugLog("Base onNewIntent");
		super.onNewIntent(intent);
		DebugIntent();
	}
	
	/**
	 * Back is only logged; subclasses call super first and finish themselves.
	 */
	@Override
	public void onBackPressed() {
		DebugLog("Base onBackPressed");
	}
	
	/**
	 * Shows the text of the message in a one-button dialog; the button finishes the activity.
	 */
	protected class ErrorActivityFinish_Handler extends Handler {
		public ErrorActivityFinish_Handler() {
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				new AlertDialog.Builder(InnBase_Activity.this)
				.setTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setMessage(String.valueOf(msg.obj))
				.setCancelable(false)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			} catch (Exception e) {
				Log.e(TAG, CLASS + ", ErrorActivityFinish_Handler Exception, " + e.getMessage());
			}
		}
		
		public void sendErrorActivityFinish(String msgText) {
			Message msg = obtainMessage();
			msg.obj = msgText;
			sendMessage(msg);
		}
	}
}
