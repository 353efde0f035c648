/*
 * Closes the highlight dialog when its cancel button is clicked, without touching any highlight
 * data.
 */
package com.welvador.abookalib;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    CancelClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        webView.highlightDialog.cancel();
    }
}
