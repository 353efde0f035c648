/*
 * On a finger press, opens the activity's context menu, passing the value
 * DisplayInfoUtil.scaleValue computes from the helper's density and 46.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

import com.welvador.abookalib.util.DisplayInfoUtil;

final class MenuTouchListener2 implements View.OnTouchListener {
    final InnEpubViewer_Layer_BookMark_FrameLayout layer;
    private final InnEpubViewer_Main_Activity activity;

    MenuTouchListener2(final InnEpubViewer_Layer_BookMark_FrameLayout layer, InnEpubViewer_Main_Activity activity) {
        this.layer = layer;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        if (event.getAction() == 0) {
            // Any exception from showing the menu is printed and dropped, and false is still
            // returned, so the touched view handles the event too.
            try {
                activity.showContextMenu(DisplayInfoUtil.scaleValue(activity.helper.density, 46));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }
}
