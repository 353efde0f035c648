/*
 * Creates a highlight with a memo from the web view's current selection. It stores a HighlightInfo
 * in the viewer parameters, notifies the viewer and the activity observer, then asks the page
 * script to draw it in blue. The dialog closes whether or not these steps succeed.
 */
package com.welvador.abookalib;

import android.view.View;

import java.util.Date;

final class AddHighlightClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    AddHighlightClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The id comes from the shared sequence and is used for the stored record, the
            // observer call and the drawn highlight.
            int id = InnEpubViewerParamInternalUtil.getNextCommonSequenceKeyNumber(webView.mainActivity.paramEpubViewer);
            Date nowTime = new Date();

            // One Date serves both the stored GMT string and the observer call, so both record the
            // same moment.
            InnEpubViewerParam.HighlightInfo highlightInfo = new InnEpubViewerParam.HighlightInfo(webView.spineIndex, id, webView.selectionState.startCfi, webView.selectionState.endCfi, webView.selectionState.selectedText, webView.highlightDialog.getMessage(), "#0674d5", nowTime.toGMTString());
            webView.mainActivity.paramEpubViewer.contentInfo.arrHighlightInfo.add(highlightInfo);

            InnEpubViewer_WebView.notifyViewer(webView);

            webView.mainActivity.onObserver_AddMemo(webView.getContext(), id, webView.spineIndex, webView.selectionState.startCfi, webView.selectionState.endCfi, webView.selectionState.selectedText, webView.highlightDialog.getMessage(), nowTime);
            webView.scriptBridge.createHighlight(webView.viewKey, String.valueOf(id), webView.selectionState.startCfi, webView.selectionState.endCfi, "#0674d5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so an exception that is only printed still closes the dialog.
        webView.highlightDialog.cancel();
    }
}
