/*
 * Treats a touch-down on the view as a Back press through the activity's onBackPressed. Returning
 * false leaves the event unconsumed, so the view's own handling still runs.
 */
package com.welvador.abookalib;

import android.view.View;

final class SearchLayerBackTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	
	SearchLayerBackTouchListener(InnEpubViewer_Layer_Search_FrameLayout searchLayer, InnEpubViewer_Main_Activity activity) {
		this.searchLayer=searchLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			activity.onBackPressed();
		} 
		return false;
	}
}
