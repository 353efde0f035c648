package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

/**
 * On finger down, hides the memo layer and then notifies the activity, so the layer is already
 * INVISIBLE when showToc runs.
 */
final class MemoLayerHideTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    private final InnEpubViewer_Main_Activity activity;
    MemoLayerHideTouchListener(final InnEpubViewer_Layer_Memo_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        memoLayer = instance;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                memoLayer.setVisibility(View.INVISIBLE);
                activity.showToc();
                break;
            default:
                break;
        }
        // False leaves every touch unconsumed for the view below.
        return false;
    }
}
