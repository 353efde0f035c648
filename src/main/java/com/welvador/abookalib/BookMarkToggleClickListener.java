/*
 * Switches bookmark edit mode on and off. editMode and the edit layer's visibility always change
 * together in this click.
 */
package com.welvador.abookalib;

import android.view.View;

final class BookMarkToggleClickListener implements View.OnClickListener {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;

	BookMarkToggleClickListener(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer) {
		this.bookMarkLayer = bookMarkLayer;
	}

	@Override
	public void onClick(final View view) {
		if (this.bookMarkLayer.editMode) {
			this.bookMarkLayer.editMode = false;
			// Leaving edit mode runs hideCheckboxes before the edit layer is hidden.
			InnEpubViewer_Layer_BookMark_FrameLayout.hideCheckboxes(this.bookMarkLayer);
			this.bookMarkLayer.editLayer.setVisibility(View.GONE);
		} else {
			// When edit mode is entered, clearChecks runs before the edit layer becomes visible.
			this.bookMarkLayer.editMode = true;
			this.bookMarkLayer.clearChecks();
			this.bookMarkLayer.editLayer.setVisibility(View.VISIBLE);
		}
	}
}
