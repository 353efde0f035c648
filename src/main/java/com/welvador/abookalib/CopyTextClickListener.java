/*
 * Copies text to the activity clipboard and then calls onTextCopied. In HIGHLIGHT_CLICK mode it
 * copies the stored text of the tapped highlight; otherwise it copies the live selection.
 */
package com.welvador.abookalib;

import android.view.View;

final class CopyTextClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    CopyTextClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        // The mode is captured before it is reset to NAVI, because the branch below still needs
        // the original mode.
        boolean highlightClick = webView.clickState.getMode().equals("HIGHLIGHT_CLICK");
        if (highlightClick) {
            webView.clickState.setMode("NAVI");
        }
        // The menu is hidden before the copy, so it closes even if copying throws.
        webView.hideSelectionMenu();
        try {
            if (highlightClick) {
                InnEpubViewerParam.HighlightInfo highlightInfo = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId);
                webView.mainActivity.textClipboard.copyText(highlightInfo.selectedText);
                webView.mainActivity.onTextCopied();
            } else {
                webView.mainActivity.textClipboard.copyText(webView.selectionState.selectedText);
                webView.mainActivity.onTextCopied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
