/*
 * Hides a splash FrameLayout after a fixed delay. doInBackground sleeps for splashTime
 * milliseconds on a worker thread and returns the layout passed to execute, and onPostExecute then
 * sets it GONE on the UI thread. setCancel cancels with interruption, so onCancelled runs instead
 * of onPostExecute, the context reference is dropped and the splash stays visible. The context is
 * held through a WeakReference so the task does not keep it alive.
 */
package com.welvador.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class InnSplash_AsynTask extends AsyncTask <FrameLayout, String, FrameLayout>{

	private static String CLASS = "InnSplash_AsynTask";
	private static boolean D = false;
	private static final String TAG = "inno";

	private WeakReference<Context> refContext;
	/**
	 * This flag is reset in the constructor and set by setCancel together with cancelling the
	 * task.
	 */
	private InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();

	/**
	 * Delay in milliseconds, replaced by the constructor argument.
	 */
	private int splashTime=1000;

	public InnSplash_AsynTask(Context context, int splashTime){
		this.refContext = new WeakReference<Context>(context);
		this.mThreadStop.Init();
		this.splashTime=splashTime;
	}

	public void setCancel(){
		this.cancel(true);
		this.mThreadStop.setCancel();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if(refContext!=null){
			refContext.clear();
			refContext = null;
		}

	}

	/* result : FrameLayout */
	@Override
	protected void onPostExecute(FrameLayout result) {
		super.onPostExecute(result);

		// Result is null only when doInBackground failed before reading v[0].
		if(result!=null){
			try{

				result.setVisibility(View.GONE);

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}		

	}

	/* value : String */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		try{

			Context context = refContext.get();
			if(context==null)
				return;

			// Nothing...

		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
			
	/* v : FrameLayout[] */
	@Override
	protected FrameLayout doInBackground(FrameLayout... v) {

		FrameLayout layout = null;
		
		try {			
			
			Context context = refContext.get();
			
			// An interrupt from cancel(true) throws here, is caught, and null is returned, because
			// the layout is read only after the sleep.
			Thread.sleep(this.splashTime);
			// Only the first layout passed to execute is used; calling execute with no arguments
			// throws, which is caught, and null is returned.
			layout = v[0]; //FrameLayout.class

		} catch (Exception e) {
			e.printStackTrace();
			return layout;
		}

		return layout;
	}
	
}
