/*
 * Handles the delete button of the memo dialog. It asks the memo layer to delete the highlight,
 * removes the row at the captured list position and refreshes the adapter, then closes the dialog
 * whether or not those steps succeeded.
 */
package com.welvador.abookalib;

import android.view.View;

final class MemoDeleteListener implements View.OnClickListener {
    final MemoItemClickListener owner;
    private final int spineIndex;
    private final int highlightId;
    private final int position;

    MemoDeleteListener(MemoItemClickListener owner,
                       int spineIndex,
                       int highlightId,
                       int position
    ) {
        this.owner = owner;
        this.spineIndex = spineIndex;
        this.highlightId = highlightId;
        this.position = position;
    }

    public final void onClick(View v) {
        try {
            // If the delete request throws, the row stays in the list, and the finally block still
            // cancels the dialog.
            InnEpubViewer_Layer_Memo_FrameLayout.requestDeleteMemo(owner.owner.memoLayer, spineIndex, highlightId);
            owner.owner.memoLayer.memoItems.remove(position);
            owner.owner.memoLayer.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.owner.memoLayer.highlightDialog.cancel();
        }
    }
}
