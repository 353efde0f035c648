/*
 * On touch-down, opens the activity's context menu with 46 scaled by the screen density through
 * DisplayInfoUtil. Any exception is printed and swallowed. Returning false leaves the event for
 * the view's own handling.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

import com.welvador.abookalib.util.DisplayInfoUtil;

final class TocLayerLoadTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	TocLayerLoadTouchListener(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, InnEpubViewer_Main_Activity activity) {
		this.tocLayer=tocLayer;
		this.activity=activity;
	}
	
	private final InnEpubViewer_Main_Activity activity;
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			try {
				activity.showContextMenu(DisplayInfoUtil.scaleValue(activity.helper.density, 46));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
}
