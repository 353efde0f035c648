/*
 * Ends a bookmark edit session: it removes the checked bookmarks, leaves edit mode, hides the row
 * checkboxes and calls resetEditMode.
 */
package com.welvador.abookalib;

import android.view.View;

final class BookMarkResetClickListener implements View.OnClickListener {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;

	BookMarkResetClickListener(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer) {
		this.bookMarkLayer = bookMarkLayer;
	}

	@Override
	public void onClick(final View view) {
		// Removal runs first, while editMode is still true; the later steps then leave edit mode.
		InnEpubViewer_Layer_BookMark_FrameLayout.removeCheckedBookmarks(this.bookMarkLayer);
		this.bookMarkLayer.editMode = false;
		InnEpubViewer_Layer_BookMark_FrameLayout.hideCheckboxes(this.bookMarkLayer);
		this.bookMarkLayer.resetEditMode();
	}
}
