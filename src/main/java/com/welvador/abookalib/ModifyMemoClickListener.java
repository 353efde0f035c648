/*
 * Saves the memo typed in the highlight dialog onto the selected highlight and keeps its color. It
 * reports the change to the activity observer with the same timestamp and leaves the page drawing
 * as it is. The dialog closes even if saving throws.
 */
package com.welvador.abookalib;

import android.view.View;

import java.util.Date;

final class ModifyMemoClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    ModifyMemoClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The record is fetched only so its current color can be passed back unchanged.
            InnEpubViewerParam.HighlightInfo highlightInfo = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId);
            Date nowTime = new Date();
            InnEpubViewerParamInternalUtil.Highlight.updateHighlightData(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId, webView.highlightDialog.getMessage(), highlightInfo.color, nowTime.toGMTString());
            InnEpubViewer_WebView.notifyViewer(webView);
            webView.mainActivity.onObserver_ModifyMemo(webView.getContext(), webView.pageState.selectedHighlightId, webView.highlightDialog.getMessage(), nowTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.highlightDialog.cancel();
    }
}
