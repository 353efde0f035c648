package com.welvador.abookalib;

import android.view.View;

final class MemoResetClickListener2 implements View.OnClickListener {
	final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;

	MemoResetClickListener2(final InnEpubViewer_Layer_Memo_FrameLayout memoLayer) {
		this.memoLayer = memoLayer;
	}

	@Override
	public void onClick(final View view) {
		// Checks are cleared while editMode is still true, then clearCheckboxMode and exitEditMode run.
		this.memoLayer.uncheckAll();
		this.memoLayer.editMode = false;
		InnEpubViewer_Layer_Memo_FrameLayout.clearCheckboxMode(this.memoLayer);
		this.memoLayer.exitEditMode();
	}
}
