/*
 * Deletes the highlight named by pageState.selectedHighlightId: it removes it from the stored
 * data, notifies the viewer and the observer, then erases it from the page. The dialog closes even
 * if a step throws.
 */
package com.welvador.abookalib;

import android.view.View;

final class DeleteHighlightClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    DeleteHighlightClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The id is read once so every later step acts on the same value.
            int selectedHighlightID = webView.pageState.selectedHighlightId;
            InnEpubViewerParamInternalUtil.Highlight.deleteHighlightData(webView.mainActivity.paramEpubViewer, selectedHighlightID);
            InnEpubViewer_WebView.notifyViewer(webView);
            webView.mainActivity.onObserver_DeleteMemo(webView.getContext(), selectedHighlightID);
            webView.scriptBridge.removeHighlight(webView.viewKey, String.valueOf(selectedHighlightID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.highlightDialog.cancel();
    }
}
