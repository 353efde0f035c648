/*
 * Opens the activity's context menu when a finger goes down on the control, passing 46 scaled by
 * the display density. Any failure is printed and swallowed.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

import com.welvador.abookalib.util.DisplayInfoUtil;

final class MemoLayerOpenTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    private final InnEpubViewer_Main_Activity activity;
    MemoLayerOpenTouchListener(final InnEpubViewer_Layer_Memo_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        memoLayer = instance;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                activity.showContextMenu(
                        DisplayInfoUtil.scaleValue(
                                activity.helper.density,
                                46
                        )
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The touch is never consumed, so later events of the gesture are not delivered here and
        // other handlers still see this one.
        return false;
    }
}
