/*
 * Toggles the memo list's edit mode flag, which MemoItemClickListener reads to choose between
 * checking rows and opening memos. Entering edit mode clears all checks and shows the edit layer;
 * leaving it calls exitEditMode and hides that layer.
 */
package com.welvador.abookalib;

import android.view.View;

final class MemoToggleClickListener implements View.OnClickListener {
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    MemoToggleClickListener(final InnEpubViewer_Layer_Memo_FrameLayout instance) {
        memoLayer = instance;
    }

    public final void onClick(View v) {
        if (memoLayer.editMode) {
            memoLayer.editMode = false;
            memoLayer.exitEditMode();
            memoLayer.editLayer.setVisibility(View.GONE);
        } else {
            memoLayer.editMode = true;
            memoLayer.uncheckAll();
            memoLayer.editLayer.setVisibility(View.VISIBLE);
        }
    }
}
