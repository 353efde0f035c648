/*
 * On a finger press, it hides the menu layer and hands control to the activity's exit back-press
 * handling.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MenuLayerExitTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    MenuLayerExitTouchListener(final InnEpubViewer_Layer_Menu_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        menuLayer = instance;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                menuLayer.setVisibility(View.INVISIBLE);
                activity.onExitBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every action, so the whole gesture is consumed here even though only
        // ACTION_DOWN does anything.
        return true;
    }
}
