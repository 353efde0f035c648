/*
 * On touch-down, opens the activity's context menu, passing 46 scaled by the screen density
 * through DisplayInfoUtil. Exceptions are printed and ignored. Returning false never consumes the
 * event.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

import com.welvador.abookalib.util.DisplayInfoUtil;

final class SearchLayerSearchTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	
	SearchLayerSearchTouchListener(InnEpubViewer_Layer_Search_FrameLayout searchLayer, InnEpubViewer_Main_Activity activity) {
		this.searchLayer=searchLayer;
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
