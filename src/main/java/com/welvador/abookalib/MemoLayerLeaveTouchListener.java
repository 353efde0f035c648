/*
 * Switches from the memo layer to the bookmark view when a finger goes down on the view; every
 * other motion action falls to the default branch and does nothing.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * On finger down, hides the memo layer before calling showBookMark, so the activity sees it
 * already INVISIBLE.
 */
final class MemoLayerLeaveTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    private final InnEpubViewer_Main_Activity activity;
    MemoLayerLeaveTouchListener(final InnEpubViewer_Layer_Memo_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        memoLayer = instance;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                memoLayer.setVisibility(View.INVISIBLE);
                activity.showBookMark();
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so after ACTION_DOWN no further events of
        // that gesture reach this listener.
        return false;
    }
}
