/*
 * On a finger press, hides the bookmark layer as INVISIBLE, so it keeps its layout space, and then
 * calls the activity's showToc.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class HideLayerTouchListener implements View.OnTouchListener {
    final InnEpubViewer_Layer_BookMark_FrameLayout layer;

    private final InnEpubViewer_Main_Activity activity;

    HideLayerTouchListener(final InnEpubViewer_Layer_BookMark_FrameLayout layer, InnEpubViewer_Main_Activity activity) {
        this.layer = layer;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        // Only ACTION_DOWN (0) triggers this; false is returned so the touched view still handles
        // the event itself.
        if (event.getAction() == 0) {
            layer.setVisibility(View.INVISIBLE);
            activity.showToc();
        }

        return false;
    }
}
