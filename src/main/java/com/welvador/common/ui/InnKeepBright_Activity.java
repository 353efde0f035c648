/*
 * Abstract activity that keeps the screen bright for a limited time after it resumes. onResume
 * acquires a screen-bright wake lock and schedules a one-shot Timer that releases it after
 * getKeepBrightTime milliseconds; ResetTimer restarts that countdown with a fresh lock, and
 * onPause and onDestroy cancel the timer and release the lock. The helpers are synchronized on the
 * activity, so the timer thread's release and UI-thread calls do not interleave, and exceptions
 * are logged rather than thrown.
 */
package com.welvador.common.ui;

import android.content.Context;
import android.os.PowerManager;

import com.welvador.common.debug.InnExceptionLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class InnKeepBright_Activity extends InnBase_Activity {
	
	private static final String TAG = "inno";
	private static String CLASS = "InnKeepBright_Activity";
	private static boolean D = false;

	private PowerManager.WakeLock myWakeLock = null;
	private Timer timer = null;
	
	abstract protected long getKeepBrightTime();
	
	@Override
	protected void onResume() {
		super.onResume();
		CreateTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RemoveTimer();
		RemoveWakeLock();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RemoveTimer();
		RemoveWakeLock();
	}
	
	private synchronized void CreateTimer() {
		try{
			DebugLog( " (InnKeepBright_Activity) CreateTimer" );
			// A timer already set makes this a no-op, so a second call does not stack wake locks;
			// ResetTimer clears it first to force a restart.
			if( timer == null ) {
				CreateWakeLock();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							// Runs on the Timer's own thread once the delay elapses; the lock is
							// released but the timer field stays set until RemoveTimer or
							// ResetTimer.
							RemoveWakeLock();
							DebugLog( " (InnKeepBright_Activity) TimerTask Run End" );
						} catch (Exception e) {
							e.printStackTrace();
							InnExceptionLog.LogStackTrace( e );
						}
					}
				};
				timer = new Timer( getLocalClassName() );
				// The task runs once; a negative delay makes schedule throw, which the catch below
				// logs.
				timer.schedule( timerTask, getKeepBrightTime() );
			}
		}catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace( e );
		}
	}
	
	public synchronized void ResetTimer() {
		try{
			DebugLog( " (InnKeepBright_Activity) ResetTimer" );
			RemoveTimer();
			CreateTimer();
		}catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace( e );
		}
	}

	private synchronized void RemoveTimer() {
		try{
			DebugLog( " (InnKeepBright_Activity) RemoveTimer" );
			
			if( timer != null ) {
				timer.cancel();
				timer = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace( e );
		}
	}
	
	private synchronized void CreateWakeLock() {
		try{
			DebugLog( " (InnKeepBright_Activity) CreateWakeLock" );
			
			// Releases any held lock first so at most one lock from this class is held.
			if( myWakeLock != null ) {
				RemoveWakeLock();
			}
			PowerManager powerManager = (PowerManager) getSystemService( Context.POWER_SERVICE );
			myWakeLock = powerManager.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getLocalClassName() );
			myWakeLock.acquire();
		}catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace( e );
		}
	}
	
	private synchronized void RemoveWakeLock() {
		try{
			DebugLog( " (InnKeepBright_Activity) RemoveWakeLock" );
			
			if( myWakeLock != null ) {
				DebugLog( " (InnKeepBright_Activity) RemoveWakeLock release" );
				myWakeLock.release();
				myWakeLock = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace( e );
		}
	}
}
