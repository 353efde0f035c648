package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Bookmark tab of the TOC layer: hides the TOC layer and shows the bookmark layer.
 */
final class TocLayerCloseTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	TocLayerCloseTouchListener(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, InnEpubViewer_Main_Activity activity) {
		this.tocLayer=tocLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			// The layer is made invisible before the bookmark layer is shown.
			this.tocLayer.setVisibility(View.INVISIBLE);
			activity.showBookMark();
		} 
		return false;
	}
}
