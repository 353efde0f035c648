/*
 * Stops sound playback from the menu. If MediaPlayerUtil reports failure, it shows an error toast
 * and leaves the sound-stop control visible. Otherwise it hides that control and shows a stopped
 * toast. In both cases the menu layer is then hidden.
 */
package com.welvador.abookalib;

import android.view.View;
import android.widget.Toast;

import com.welvador.abookalib.util.MediaPlayerUtil;

final class MenuSoundStopClickListener implements View.OnClickListener {
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    private final InnR res;
    MenuSoundStopClickListener(
            final InnEpubViewer_Layer_Menu_FrameLayout instance,
            InnEpubViewer_Main_Activity activity,
            InnR res) {
        menuLayer = instance;
        this.activity = activity;
        this.res = res;
    }

    public final void onClick(View v) {
        // stopPlayback's boolean result picks the branch; only success hides soundStopLayer.
        if (!MediaPlayerUtil.stopPlayback()) {
            Toast.makeText(
                    menuLayer.getContext(),
                    activity.getResources().getString(
                            res.string.abookalib_error_sound_stop_fail
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            menuLayer.soundStopLayer.setVisibility(View.INVISIBLE);

            Toast.makeText(
                    menuLayer.getContext(),
                    activity.getResources().getString(
                            res.string.abookalib_view_sound_stop
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        }

        // This runs after either branch, so the menu closes whether or not playback stopped.
        menuLayer.setVisibility(View.INVISIBLE);
    }
}
