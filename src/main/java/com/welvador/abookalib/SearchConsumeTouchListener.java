/*
 * Swallows every touch on its view: returning true marks the event handled and skips the view's
 * own touch handling.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class SearchConsumeTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;

	SearchConsumeTouchListener(InnEpubViewer_Layer_Search_FrameLayout searchLayer) {
		this.searchLayer=searchLayer;
	}
		
	public boolean onTouch(View v, MotionEvent event) {return true;}
}
