/*
 * On a finger press, it opens the activity's context menu with 46 scaled by the display density,
 * printing and swallowing any failure. The menu layer itself is left as it is.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

import com.welvador.abookalib.util.DisplayInfoUtil;

final class MenuLayerSendTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    MenuLayerSendTouchListener(final InnEpubViewer_Layer_Menu_FrameLayout instance, InnEpubViewer_Main_Activity activity) {
        menuLayer = instance;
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
        // Unlike MemoLayerOpenTouchListener, this returns true, so every event of the gesture is
        // consumed by this listener.
        return true;
    }
}
