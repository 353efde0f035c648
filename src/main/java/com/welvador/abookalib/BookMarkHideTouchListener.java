package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * 북마크 가림용
 */
final class BookMarkHideTouchListener implements View.OnTouchListener {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;
	private final InnEpubViewer_Main_Activity activity;

	BookMarkHideTouchListener(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer, final InnEpubViewer_Main_Activity activity) {
		this.bookMarkLayer = bookMarkLayer;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// The bookmark tab of the bookmark layer: same as BookMarkDismissTouchListener, except that
		// the bookmark layer is shown again instead of the memo layer.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Hide the layer before notifying the activity.
			this.bookMarkLayer.setVisibility(View.INVISIBLE);
			this.activity.showBookMark();
		}
		return false;
	}
}
