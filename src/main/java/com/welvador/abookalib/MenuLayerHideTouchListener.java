/*
 * Hides the menu layer on any touch event, not only a press, and consumes each event so views
 * below never receive it.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MenuLayerHideTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    MenuLayerHideTouchListener(final InnEpubViewer_Layer_Menu_FrameLayout instance) {
        menuLayer = instance;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        menuLayer.setVisibility(View.INVISIBLE);
        return true;
    }
}
