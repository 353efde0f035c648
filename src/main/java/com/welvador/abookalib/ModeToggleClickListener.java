package com.welvador.abookalib;

import android.view.View;

/**
 * Select-all toggle for the bookmark layer. It flips allSelected, then either clears every check
 * or checks all, and shows the header image that matches the new state.
 */
final class ModeToggleClickListener implements View.OnClickListener {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;

	ModeToggleClickListener(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer) {
		this.bookMarkLayer = bookMarkLayer;
	}

	@Override
	public void onClick(final View view) {
		if (this.bookMarkLayer.allSelected) {
			this.bookMarkLayer.allSelected = false;
			this.bookMarkLayer.clearChecks();
			// After each click exactly one of the two header images, checkboxOff or checkboxOn, is
			// visible.
			this.bookMarkLayer.checkboxOff.setVisibility(View.VISIBLE);
			this.bookMarkLayer.checkboxOn.setVisibility(View.GONE);
		} else {
			this.bookMarkLayer.allSelected = true;
			InnEpubViewer_Layer_BookMark_FrameLayout.checkAll(this.bookMarkLayer);
			this.bookMarkLayer.checkboxOff.setVisibility(View.GONE);
			this.bookMarkLayer.checkboxOn.setVisibility(View.VISIBLE);
		}
	}
}
