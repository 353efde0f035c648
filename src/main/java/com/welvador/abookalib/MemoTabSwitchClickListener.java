/*
 * Toggles select-all in memo edit mode. The checkAll flag flips, every item is checked or
 * unchecked through the memo layer, and the header shows the matching on or off checkbox image.
 */
package com.welvador.abookalib;

import android.view.View;

final class MemoTabSwitchClickListener implements View.OnClickListener {
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    MemoTabSwitchClickListener(final InnEpubViewer_Layer_Memo_FrameLayout instance) {
        memoLayer = instance;
    }
    public void onClick(View view) {
        if (memoLayer.checkAll) {
            memoLayer.checkAll = false;
            memoLayer.uncheckAll();
            // Both header images are set on every click, so exactly one of them is visible
            // afterwards.
            memoLayer.checkboxOff.setVisibility(View.VISIBLE);
            memoLayer.checkboxOn.setVisibility(View.GONE);
        } else {
            memoLayer.checkAll = true;
            InnEpubViewer_Layer_Memo_FrameLayout.checkAllItems(memoLayer);
            memoLayer.checkboxOff.setVisibility(View.GONE);
            memoLayer.checkboxOn.setVisibility(View.VISIBLE);
        }

    }
}
