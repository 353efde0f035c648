/*
 * Turns a finger-down touch on the memo layer's back control into the activity's back action. The
 * event is left unconsumed.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MemoBackTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
	private final InnEpubViewer_Main_Activity activity;

	MemoBackTouchListener(final InnEpubViewer_Layer_Memo_FrameLayout memoLayer, final InnEpubViewer_Main_Activity activity) {
		this.memoLayer = memoLayer;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(@SuppressWarnings("unused") final View view, final MotionEvent event) {
		// Only ACTION_DOWN triggers it, so each gesture calls onBackPressed at most once.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.activity.onBackPressed();
		}
		return false;
	}
}
