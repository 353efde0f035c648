/*
 * Hides the selection menu and clears the current selection. It then leaves HIGHLIGHT_CLICK mode
 * for NAVI; any other click mode, such as SELECT, is kept as it is.
 */
package com.welvador.abookalib;

import android.view.View;

final class ResetSelectionClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    ResetSelectionClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        webView.hideSelectionMenu();
        webView.clearSelection();
        if (webView.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
            webView.clickState.setMode("NAVI");
        }
    }
}
