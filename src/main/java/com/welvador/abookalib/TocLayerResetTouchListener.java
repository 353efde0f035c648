package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Memo tab of the TOC layer: hides the TOC layer and shows the memo layer.
 */
final class TocLayerResetTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	TocLayerResetTouchListener(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, InnEpubViewer_Main_Activity activity) {
		this.tocLayer=tocLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			// Becomes invisible before the memo layer is shown.
			tocLayer.setVisibility(View.INVISIBLE);
			activity.showMemo();
		} 
		return false;
	}
}
