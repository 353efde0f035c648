/*
 * Negative button of the page move dialog: it calls refreshSeekBar on the menu layer instead of
 * moving to the page.
 */
package com.welvador.abookalib;

import android.content.DialogInterface;

final class PageMoveCancelListener implements DialogInterface.OnClickListener {
    final MenuPageSeekBarListener owner;
    PageMoveCancelListener(MenuPageSeekBarListener owner) {
        this.owner = owner;
    }
    public void onClick(DialogInterface dialog, int which) {
        owner.menuLayer.refreshSeekBar();
    }
}
