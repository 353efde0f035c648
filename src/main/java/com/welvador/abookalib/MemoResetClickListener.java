package com.welvador.abookalib;

import android.view.View;

/**
 * Deletes the checked memos, leaves edit mode and reloads the list. The flag is cleared before exitEditMode
 * runs.
 */
final class MemoResetClickListener implements View.OnClickListener {
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    MemoResetClickListener(final InnEpubViewer_Layer_Memo_FrameLayout instance) {
        memoLayer = instance;
    }

    public final void onClick(View v) {
        InnEpubViewer_Layer_Memo_FrameLayout.removeCheckedMemos(memoLayer);
        memoLayer.editMode = false;
        memoLayer.exitEditMode();
        InnEpubViewer_Layer_Memo_FrameLayout.clearCheckboxMode(memoLayer);
    }
}
