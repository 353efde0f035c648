/*
 * Sends a message with what 1000 and no payload to the activity's webViewLoadHandler each time it
 * runs.
 */
package com.welvador.abookalib;

import android.os.Message;

final class SendStartMessageRunnable implements Runnable {
	final InnEpubViewer_Main_Activity activity;
	
	SendStartMessageRunnable(InnEpubViewer_Main_Activity activity) {this.activity=activity;}
	
	public void run() {
		Message msg=new Message();
		msg.what=1000;
		activity.webViewLoadHandler.sendMessage(msg);
	}
}
