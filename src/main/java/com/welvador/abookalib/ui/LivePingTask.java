/*
 * Background heartbeat that logs "live" through the activity every 3000 ms until the task is
 * cancelled. Any exception, including an interrupt during the sleep, ends the loop silently; the
 * result is always true and onPostExecute ignores it.
 */
package com.welvador.abookalib.ui;

import android.os.AsyncTask;

final class LivePingTask extends AsyncTask<Object,Object,Object> {
	@Override
	protected Object doInBackground(Object... params) {
		return pingLoop();
	}
    private Boolean pingLoop() {
            try {
                while (!isCancelled()) {
                	Thread.sleep(3000); 
                    activity.logDebug("live");
                   
                }
             } catch (final Exception e) {
               
             }
        return true;
    }
    final InnBase_Activity activity;
    private LivePingTask(final InnBase_Activity innBase_Activity) {
        super();
        this.activity = innBase_Activity;
    }
    /**
     * The only constructor open outside this class; the byte argument is ignored.
     */
    LivePingTask(final InnBase_Activity innBase_Activity, byte unused) {
        this(innBase_Activity);
    }
	@Override
	protected void onPostExecute(Object result) {
	}
}
