/*
 * On a finger press, it shows the menu layer's setting dialog and logs the current view options.
 * It then binds the dialog to the viewer parameters with a MenuSettingApplyClickListener, which
 * applies the choices on confirm.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MenuSettingOpenTouchListener implements View.OnTouchListener{
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    private final InnR res;

    MenuSettingOpenTouchListener(
            final InnEpubViewer_Layer_Menu_FrameLayout instance,
            InnEpubViewer_Main_Activity activity,
            InnR res) {
        menuLayer = instance;
        this.activity = activity;
        this.res = res;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // show comes before bind; an exception from either is printed, and the touch is
                // still consumed.
                menuLayer.settingDialog.show();
                InnEpubViewerParamInternalUtil.debugPrint_ViewOption(
                        activity.paramEpubViewer,
                        ", SETTING 하기 전"
                );
                menuLayer.settingDialog.bind(
                        activity.paramEpubViewer,
                        new MenuSettingApplyClickListener(this, activity, res)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true for every action, so the whole gesture is consumed here.
        return true;
    }
}
