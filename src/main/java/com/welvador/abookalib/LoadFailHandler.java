/*
 * Finishes the activity with an error when a load fails, taking the text from the MSG entry of the
 * HashMap in msg.obj.
 */
package com.welvador.abookalib;

import android.os.Handler;

import java.util.HashMap;

final class LoadFailHandler extends Handler {
	final InnEpubViewer_Main_Activity activity;
	
	private LoadFailHandler(InnEpubViewer_Main_Activity activity) {this.activity=activity;}
	
	LoadFailHandler(InnEpubViewer_Main_Activity activity, byte unused) {this(activity);}
	
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		try {
			// A msg.obj that is not a HashMap throws and is only logged. A map without MSG passes
			// null to onErrorActivityFinish.
			HashMap msgData = (HashMap)msg.obj;
			String message = (String)msgData.get("MSG");
			activity.onErrorActivityFinish(message);
		} 
		catch(Exception e) {
			android.util.Log.e("inno", InnEpubViewer_Main_Activity.TAG + ", InnLoadFailFinishHandler Exception, " + e.getMessage());
			e.printStackTrace();
		}
	}
}
