/*
 * Abstract activity base that subclasses configure through abstract getters for the debug switch,
 * log tag, class name, broadcast action and resource object. onCreate builds the resource,
 * display-info and available-size objects when they are absent. It also registers a receiver,
 * built around this activity, for the getNamespace action; handleBroadcast finishes the activity
 * when an intent carries the close extra. Each resume starts a fresh LivePingTask, which pause and
 * destroy cancel, and destroy also unregisters the receiver and releases the view tree. Most
 * lifecycle callbacks log entry, exit and memory use.
 */
package com.welvador.abookalib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welvador.abookalib.InnR;
import com.welvador.abookalib.log.MemoryLogger;
import com.welvador.abookalib.util.AvailableSizeHelper;
import com.welvador.abookalib.util.ViewCleaner;

public abstract class InnBase_Activity extends Activity
{
    /**
     * Unboxed in logDebug, so returning null throws.
     */
    protected abstract Boolean getDebugEnable();
    /**
     * Action string registered for the close receiver in onCreate.
     */
    protected abstract String getNamespace();
    protected abstract InnR getNewInnR();
    protected abstract String getDebugTagName();
    protected abstract String getDebugClassName();
    
    /**
     * Extra key and value a close broadcast must carry; both are non-final statics shared by every
     * instance.
     */
    public static String ACTIVITY_EXTRA = "ACTIVITY";
    public static String ACTIVITY_CLOSE_VALUE = "ACTIVITY_CLOSE";

    /**
     * Replaced on each resume, then cancelled and cleared on pause and destroy.
     */
    private LivePingTask refreshTask = null;
    public DisplayInfo helper = null;
    public AvailableSizeHelper utility = null;
    public InnR resources = null;
    protected Handler handler = null;

    /**
     * One object per instance, so onDestroy unregisters exactly the one onCreate registered.
     */
    private final BroadcastReceiver closeReceiver = new ActivityReceiver(this);

    /**
     * Logs at error level whether or not debugging is enabled; the save and restore callbacks use
     * it.
     */
    private void logError(String message)
    {
        String tag = getDebugTagName();
        String className = getDebugClassName();
        String debugLog = className + ", " + message;
        Log.e(tag, debugLog);
    }
    
    /**
     * Writes "ClassName, message" at verbose level under the subclass's tag, only when
     * getDebugEnable returns true.
     */
    protected final void logDebug(String message)
    {
        Boolean enable = getDebugEnable();
    	
        if(enable) {
            String tag = getDebugTagName();
            String className = getDebugClassName();
            String debugLog = className + ", " + message;
            Log.v(tag, debugLog);
        }
    }
    
    /**
     * Finishes only when the ACTIVITY extra equals ACTIVITY_CLOSE_VALUE exactly; a null intent, a
     * missing extra or any other value only logs.
     */
    protected final void handleBroadcast(Intent intent) 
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("Base onActivityResult "+"requestCode:"+requestCode+",resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * super is not called, so the back key does not finish the activity unless a subclass handles
     * it.
     */
    @Override
    public void onBackPressed() {
        logDebug("Base onBackPressed");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug("Base onCreate Start(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
        // Each object is built only while its field is null, so one that is already set is kept.
        if (this.resources == null)
        {
            this.resources = getNewInnR();
        }

        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        if (this.helper == null)
        {
            this.helper = new DisplayInfo(this);
        }

        if (this.utility == null)
        {
            // Built after helper, which it takes as an argument.
            this.utility = new AvailableSizeHelper(this, helper);
        }

        super.onCreate(savedInstanceState);
        // Registered once per instance. It must be matched by the unregisterReceiver in onDestroy,
        // or the receiver outlives the activity.
        // from Android 13 on the export flag is required (targetSdk 34 throws without it)
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
            // receiver.
            registerReceiver(closeReceiver, new IntentFilter(getNamespace()), android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, new IntentFilter(getNamespace()));
        }

        logDebug("Base onCreate End (" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
    }

    @Override
    protected void onDestroy() {
        logDebug("Base onDestroy Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        if (isFinishing()) {
            logDebug("Base onDestroy - Self Destroy");
        } else {
            logDebug("Base onDestroy - System Destroy");
        }

        if (handler != null) {
            handler = null;
        }

        unregisterReceiver(closeReceiver);

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (helper != null) {
            helper = null;
        }

        super.onDestroy();
        
        // Runs after super.onDestroy over the whole window's view tree; the System.gc call below
        // is only a request to the runtime.
        ViewCleaner.releaseViews(getWindow().getDecorView());        
    	System.gc();
    	
        logDebug("Base onDestroy End()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        logDebug("Base onNewIntent");
        super.onNewIntent(intent);

        // The new intent is not passed to setIntent here, so getIntent returns the one held
        // before, and its fields are what get logged.
        Intent i = getIntent();
        if (i == null) {
            logDebug("DebugIntent - None Intent");
        } else {

            String action = i.getAction();
            logDebug("DebugIntent - Action : " + action);

            action = i.getPackage();
            logDebug("DebugIntent - Package : " + action);

            action = i.getScheme();
            logDebug("DebugIntent - Scheme : " + action);

            action = i.toURI();
            logDebug("DebugIntent - URI : " + action);
        }
    }

    @Override
    protected void onPause() {
        logDebug("Base onPause Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        super.onPause();

        if (isFinishing()) {
            logDebug("Base onPause - isFinishing = true");
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        logDebug("Base onPause End()");
    }
    
    @Override
    protected void onRestart() {
        logDebug("Base onRestart Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        if (isFinishing()) {
            logDebug("Base onRestart - isFinishing = true");
        }
        super.onRestart();
        logDebug("Base onRestart End()");
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Save and restore are logged through logError, so they appear even with debugging off.
        logError("Base onRestoreInstanceState Start(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        super.onRestoreInstanceState(savedInstanceState);
        logError("Base onRestoreInstanceState End(" + ((savedInstanceState == null) ? "NULL" : "EXIST") + ")");
    }

    @Override
    protected void onResume() {
        logDebug("Base onResume Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());

        super.onResume();
        // An older task is cancelled first, so at most one exists per instance.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        refreshTask = new LivePingTask(this, (byte)0);
        logDebug("Base onResume End()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logError("Base onSaveInstanceState Start(" + ((outState == null) ? "NULL" : "EXIST") + ")");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        super.onSaveInstanceState(outState);
        logError("Base onSaveInstanceState End(" + ((outState == null) ? "NULL" : "EXIST") + ")");
    }

    @Override
    protected void onStart() {

        logDebug("Base onStart Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        super.onStart();

        if (isFinishing()) {
            logDebug("Base onStart - isFinishing = true");
        }
        logDebug("Base onStart End()");
    }

    @Override
    protected void onStop() {
        logDebug("Base onStop Start()");
        MemoryLogger.logMemory(this.getDebugTagName(), this.getDebugClassName());
        super.onStop();
        logDebug("Base onStop End()");
    }
}
