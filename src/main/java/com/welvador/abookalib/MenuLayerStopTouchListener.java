/*
 * On a finger press, it hides the menu layer and toggles the bookmark on the web view of the last
 * read layer.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MenuLayerStopTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    MenuLayerStopTouchListener(final InnEpubViewer_Layer_Menu_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        menuLayer = instance;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // The layer is hidden before the toggle, so it stays hidden if getting the
                    // layer or toggling throws; the error is only printed.
                    menuLayer.setVisibility(View.INVISIBLE);
                    activity.viewLayer.getLastReadLayer().webView.toggleBookmark();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
