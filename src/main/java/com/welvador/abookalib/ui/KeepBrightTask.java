/*
 * Timer job that, when it fires, asks the InnKeepBright_Activity to remove its wake lock and logs
 * that; any exception goes to ExceptionLogger instead of escaping the timer thread.
 */
package com.welvador.abookalib.ui;

import com.welvador.abookalib.log.ExceptionLogger;

import java.util.TimerTask;

final class KeepBrightTask extends TimerTask {
	
	final InnKeepBright_Activity activity;
	KeepBrightTask(final InnKeepBright_Activity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {  
		 try {
				activity.removeWakeLock();
				activity.logDebug(" (InnKeepBright_Activity) TimerTask Run End");
				}
		catch (final Exception e) {
			ExceptionLogger.logException(e);

		}
	}
}
