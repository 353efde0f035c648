/*
 * Turns a finger press on the view it is attached to into the activity's back action, leaving the
 * bookmark layer as it is.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class BackKeyTouchListener implements View.OnTouchListener {
    final InnEpubViewer_Layer_BookMark_FrameLayout layer;
    private final InnEpubViewer_Main_Activity activity;

    BackKeyTouchListener(final InnEpubViewer_Layer_BookMark_FrameLayout layer, InnEpubViewer_Main_Activity activity) {
        this.layer = layer;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        // Action 0 is ACTION_DOWN, so this fires once per press; returning false leaves the event
        // unconsumed.
        if (event.getAction() == 0) {
            activity.onBackPressed();
        }

        return false;
    }
}
