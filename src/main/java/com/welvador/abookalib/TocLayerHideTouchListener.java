/*
 * On touch-down, hides the TOC layer and then calls the activity's showToc without consuming the
 * event. Because the hide always comes first, any visibility showToc sets on the layer wins.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class TocLayerHideTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	TocLayerHideTouchListener(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, InnEpubViewer_Main_Activity activity) {
		this.tocLayer=tocLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			// The layer keeps its space and can be shown again.
			tocLayer.setVisibility(View.INVISIBLE);
			activity.showToc();
		} 
		return false;
	}
}
