/*
 * Opens the image viewer activity for the path carried in msg.obj, passing it as the PATH extra.
 */
package com.welvador.abookalib;

import android.content.Intent;
import android.os.Handler;

final class ImageViewerRequestHandler extends Handler {
	final InnEpubViewer_Main_Activity activity;
	
	private ImageViewerRequestHandler(InnEpubViewer_Main_Activity activity) {this.activity=activity;}
	
	/**
	 * The byte argument is ignored; it only selects this constructor, which delegates to the
	 * private one.
	 */
	ImageViewerRequestHandler(InnEpubViewer_Main_Activity activity, byte unused) {this(activity);}
	
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		try {
			// msg.obj must be a String or null; any other type throws ClassCastException, which is
			// logged, and no activity starts.
			String path = (String)msg.obj;
			
			Intent intent = activity.getImageActivityIntent();
			// If the viewer is already on top, it is reused.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("PATH", path);
			activity.startActivity(intent);
		} 
		catch(Exception e) {
			android.util.Log.e("inno", InnEpubViewer_Main_Activity.TAG + ", InnEpubViewer_ImageViewerRequest_Handler Exception, " + e.getMessage());
			e.printStackTrace();
		}
	}
}
