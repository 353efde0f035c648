/*
 * Treats a touch-down on the view as a Back press through the activity's onBackPressed. Returning
 * false leaves the event unconsumed, so the view handles it as well.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class TocLayerBackTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	TocLayerBackTouchListener(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, InnEpubViewer_Main_Activity activity) {
		this.tocLayer=tocLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			activity.onBackPressed();
		} 
		return false;
	}
}
