/*
 * On each finger-down, asks the layout's web view to handle a next-area tap and swallows any
 * exception. Returning false leaves the event unconsumed, so other handlers still receive it.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class SubLayerTouchToggleListener implements View.OnTouchListener {
    final InnEpubViewer_SubLayer_EpubView_FrameLayout layout;

    SubLayerTouchToggleListener(InnEpubViewer_SubLayer_EpubView_FrameLayout layout) {
        this.layout = layout;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                layout.webView.tapNextArea();
            }
            catch (Exception exception) {}
        }
        return false;
    }
}
