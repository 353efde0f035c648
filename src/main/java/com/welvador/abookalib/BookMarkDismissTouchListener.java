/*
 * On the finger-down touch of a gesture, hides the bookmark layer and asks the activity to show
 * the memo layer; later events of the same gesture do nothing here.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * 북마크 가림
 */
final class BookMarkDismissTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;
	private final InnEpubViewer_Main_Activity activity;

	BookMarkDismissTouchListener(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer, final InnEpubViewer_Main_Activity activity) {
		this.bookMarkLayer = bookMarkLayer;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.bookMarkLayer.setVisibility(View.INVISIBLE);
			this.activity.showMemo();
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
