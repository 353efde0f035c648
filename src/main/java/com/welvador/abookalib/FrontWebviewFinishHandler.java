/*
 * Reveals the reading view and hides the loading layer once the page to open is ready. Otherwise
 * it scans the three epub layers for the webview holding the last-read spine index, and acts only
 * when that webview's load status is 4. Exceptions are logged and the loading layer stays as it
 * was.
 */
package com.welvador.abookalib;

import android.os.Handler;

final class FrontWebviewFinishHandler extends Handler {
	final InnEpubViewer_Main_Activity activity;
	
	FrontWebviewFinishHandler(InnEpubViewer_Main_Activity activity) {this.activity=activity;}
	
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		try {
			// For moveMessage 101 the view is shown at once, without waiting for a webview.
			if(activity.moveMessage==101) {
				activity.showReadingView();
				activity.loadingLayer.setVisibility(android.view.View.INVISIBLE);
			}
			else {
				for (int i = 0; i < 3; i++) {
					// lastReadSpineId is parsed as an int on each pass; a non-numeric id throws
					// into the catch before any layer is checked.
					if (activity.viewLayer.epubLayers[i].webView.getSpineIndex()==Integer.parseInt(activity.paramEpubViewer.contentInfo.lastReadSpineId)) {
						if(activity.viewLayer.epubLayers[i].webView.loadState.getLoadStatus()==4)	{
							if(InnEpubViewer_Main_Activity.debugEnabled) android.util.Log.v("inno", InnEpubViewer_Main_Activity.TAG + ", FrontWebviewFinish i=" + i + ", idx=" + activity.viewLayer.epubLayers[i].webView.getSpineIndex());
							activity.showReadingView();
							activity.loadingLayer.setVisibility(android.view.View.INVISIBLE);
						}
					}
				}
			}
		} 
		catch(Exception e) {
			android.util.Log.e("inno", InnEpubViewer_Main_Activity.TAG + ", InnLoadFailFinishHandler Exception, " + e.getMessage());
			e.printStackTrace();
		}
	}
}
