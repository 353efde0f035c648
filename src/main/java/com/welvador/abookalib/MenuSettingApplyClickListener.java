/*
 * Applies the view settings chosen in the setting dialog. It compares the dialog's values with the
 * stored view options to decide between a full layout refresh and a theme-only refresh. It warns
 * with a toast when the text size changed, then copies six dialog values into the options. Finally
 * it saves data, hides the menu layer and reloads the book with the two flags. The dialog is
 * cancelled even when a step throws.
 */
package com.welvador.abookalib;

import android.view.View;
import android.widget.Toast;

final class MenuSettingApplyClickListener implements View.OnClickListener {
    final MenuSettingOpenTouchListener owner;
    private final InnEpubViewer_Main_Activity activity;
    private final InnR res;
    MenuSettingApplyClickListener(MenuSettingOpenTouchListener owner, InnEpubViewer_Main_Activity activity, InnR res) {
        this.owner = owner;
        this.activity = activity;
        this.res = res;
    }

    public final void onClick(View v) {
        try {
            // bRefreshLayout becomes true when the orientation, text size, line size or CSS option
            // differs. bRefreshTheme starts true and becomes false only when those four and the
            // theme all match.
            boolean bRefreshLayout = false;
            boolean bRefreshTheme = true;

            // Example: a change to the theme alone gives layout false and theme true. A text size
            // change gives layout true and theme true. A change only to the page effect, which is
            // not compared, gives both false.
            if ((activity.paramEpubViewer.viewOptionInfo.screenOrientationIndex == owner.menuLayer.settingDialog.getOrientationIndex())
                    &&
                    (activity.paramEpubViewer.viewOptionInfo.textSizeIndex == owner.menuLayer.settingDialog.getTextSizeIndex())
                    &&
                    (activity.paramEpubViewer.viewOptionInfo.textLineSizeIndex == owner.menuLayer.settingDialog.getLineSizeIndex())
                    &&
                    (activity.paramEpubViewer.viewOptionInfo.cssOptionIndex == owner.menuLayer.settingDialog.getCssOptionIndex())
                    ) {
                // The theme only needs refreshing on its own when the layout stays the same
                if (activity.paramEpubViewer.viewOptionInfo.themeModeIndex == owner.menuLayer.settingDialog.getThemeModeIndex()) {
                    bRefreshTheme = false;
                }
            } else {
                bRefreshLayout = true;
            }

            if (activity.paramEpubViewer.viewOptionInfo.textSizeIndex != owner.menuLayer.settingDialog.getTextSizeIndex()) {
                Toast.makeText(
                        owner.menuLayer.getContext(),
                        activity.getResources().getString(res.string.abookalib_setting_fontsize_alert_msg),
                        Toast.LENGTH_LONG
                ).show();
            }

            // The options are overwritten only after both comparisons, since the flags depend on
            // the old values.
            activity.paramEpubViewer.viewOptionInfo.pageEffectIndex = owner.menuLayer.settingDialog.getEffectIndex();
            activity.paramEpubViewer.viewOptionInfo.screenOrientationIndex = owner.menuLayer.settingDialog.getOrientationIndex();
            activity.paramEpubViewer.viewOptionInfo.textSizeIndex = owner.menuLayer.settingDialog.getTextSizeIndex();
            activity.paramEpubViewer.viewOptionInfo.textLineSizeIndex = owner.menuLayer.settingDialog.getLineSizeIndex();
            activity.paramEpubViewer.viewOptionInfo.themeModeIndex = owner.menuLayer.settingDialog.getThemeModeIndex();
            activity.paramEpubViewer.viewOptionInfo.cssOptionIndex = owner.menuLayer.settingDialog.getCssOptionIndex();


            InnEpubViewerParamInternalUtil.debugPrint_ViewOption(
                    activity.paramEpubViewer,
                    ", SETTING 한 후"
            );

            activity.updateData();

            owner.menuLayer.hide();

            activity.loadEpub(bRefreshLayout, bRefreshTheme);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.menuLayer.settingDialog.cancel();
        }
    }
}
