/*
 * Drives the page seek bar in the menu layer. While the thumb moves or a drag starts, it shows a
 * page/total label and slides the label box horizontally to follow the thumb. When the drag ends,
 * it hides the label and asks for confirmation in a dialog. The OK button moves to the page
 * through PageMoveConfirmListener, and the cancel button goes to PageMoveCancelListener.
 */
package com.welvador.abookalib;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

final class MenuPageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final InnEpubViewer_Layer_Menu_FrameLayout menuLayer;
    private final InnEpubViewer_Main_Activity activity;
    private final InnR res;
    MenuPageSeekBarListener(
            final InnEpubViewer_Layer_Menu_FrameLayout instance,
            InnEpubViewer_Main_Activity activity,
            InnR res) {
        menuLayer = instance;
        this.activity = activity;
        this.res = res;
    }

    public final void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
        // Progress is zero-based and pages are one-based, so progress 0 with max 99 reads as
        // 1/100.
        int page = seekBar.getProgress() + 1;
        int totalPage = seekBar.getMax() + 1;

        menuLayer.seekBarPosLayer.setVisibility(View.VISIBLE);
        menuLayer.seekBarPosText.setText(page + "/" + totalPage);

        int layerWidth = menuLayer.seekBarPosTextLayer.getWidth();
        int boxWidth = menuLayer.seekBarPosTextBox.getWidth();
        // The label follows the thumb proportionally, in integer arithmetic: page 50 of 100 in a
        // 600-pixel layer gives 50*600/100 = 300.
        int position = page * layerWidth / (totalPage);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayer.seekBarPosTextBox.getLayoutParams();

        // The left margin is clamped. With a box 80 wide, positions up to 40 pin it to 0, and
        // positions at or past 600-80-2 = 518 pin it to 518. Position 300 centres the box at
        // 300-40 = 260.
        if (position <= boxWidth / 2) {
            params.setMargins(0, 0, 0, 0);
        } else if (position >= (layerWidth - boxWidth - 2)) {
            params.setMargins(layerWidth - boxWidth - 2, 0, 0, 0);
        } else {
            params.setMargins(position - (boxWidth / 2), 0, 0, 0);
        }

        // Adding Gravity.LEFT and Gravity.TOP combines the two flags, so the margin is measured
        // from the top left corner.
        params.gravity = Gravity.LEFT + Gravity.TOP;
        menuLayer.seekBarPosTextBox.setLayoutParams(params);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Uses the same placement as onProgressChanged, so the label is positioned as soon as a
        // drag begins, before progress changes.
        int i = seekBar.getProgress() + 1;
        int seek_len_max = seekBar.getMax() + 1;

        menuLayer.seekBarPosLayer.setVisibility(View.VISIBLE);
        menuLayer.seekBarPosText.setText(i + "/" + seek_len_max);

        int w_seek_bar_pos_text_layer = menuLayer.seekBarPosTextLayer.getWidth();
        int w_seek_bar_pos_text = menuLayer.seekBarPosTextBox.getWidth();
        int w_seek_bar_pos_text_margin = (i * w_seek_bar_pos_text_layer) / (seek_len_max);

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) menuLayer.seekBarPosTextBox.getLayoutParams();

        if (w_seek_bar_pos_text_margin <= w_seek_bar_pos_text / 2) {
            flp.setMargins(0, 0, 0, 0);
        } else if (w_seek_bar_pos_text_margin >= (w_seek_bar_pos_text_layer - w_seek_bar_pos_text - 2)) {
            flp.setMargins(w_seek_bar_pos_text_layer - w_seek_bar_pos_text - 2, 0, 0, 0);
        } else {
            flp.setMargins(w_seek_bar_pos_text_margin - (w_seek_bar_pos_text / 2), 0, 0, 0);
        }

        flp.gravity = Gravity.LEFT + Gravity.TOP;
        menuLayer.seekBarPosTextBox.setLayoutParams(flp);
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The page number is fixed here and passed to the confirm listener, so later movement of
        // the seek bar does not change the target page.
        final int pageNo = seekBar.getProgress() + 1;
        menuLayer.seekBarPosLayer.setVisibility(View.INVISIBLE);

        new AlertDialog.Builder(activity)
                .setMessage(
                        pageNo + " " + activity.getResources().getString(res.string.abookalib_menu_page_move)
                )
                .setPositiveButton(
                        activity.getResources().getString(res.string.abookalib_common_confirm_ok),
                        new PageMoveConfirmListener(this, activity, pageNo)
                )
                .setNegativeButton(
                        activity.getResources().getString(res.string.abookalib_common_confirm_cancel),
                        new PageMoveCancelListener(this)
                )
                .show();
    }
}
