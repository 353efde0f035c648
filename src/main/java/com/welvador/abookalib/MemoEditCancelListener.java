/*
 * Cancel button of the memo dialog: it closes the shared highlight dialog without saving the
 * edited text.
 */
package com.welvador.abookalib;

import android.view.View;

final class MemoEditCancelListener implements View.OnClickListener {
    final MemoItemClickListener owner;
    MemoEditCancelListener(MemoItemClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.owner.memoLayer.highlightDialog.cancel();
    }
}
