/*
 * Handles the red button of the selection menu, using color "#d14257". In HIGHLIGHT_CLICK mode,
 * the existing highlight with id pageState.selectedHighlightId gets the new color and update time
 * and is then redrawn. Otherwise a new highlight with an empty memo is built from the current
 * selection, added to the stored list, reported through onObserver_AddMemo and drawn. The
 * selection menu is hidden afterward on both paths.
 */
package com.welvador.abookalib;

import android.view.View;

import java.util.Date;

final class RedHighlightClickListener implements View.OnClickListener {
    final InnEpubViewer_WebView webView;

    RedHighlightClickListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        if (webView.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
            // The mode switches back to NAVI first, outside the try, so it resets even if the
            // recolor fails.
            webView.clickState.setMode("NAVI");
            try {
                Date nowTime = new Date();
                InnEpubViewerParamInternalUtil.Highlight.updateHighlightColor(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId, "#d14257", nowTime.toGMTString());
                InnEpubViewer_WebView.notifyViewer(webView);
                // The record is fetched after updateHighlightColor so the redraw picks up the
                // color just stored.
                InnEpubViewerParam.HighlightInfo highlightInfo = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId);
                webView.scriptBridge.removeHighlight(webView.viewKey, String.valueOf(highlightInfo.id));
                webView.scriptBridge.createHighlight(webView.viewKey, String.valueOf(highlightInfo.id), highlightInfo.startCfi, highlightInfo.endCfi, highlightInfo.color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The new id is taken from the shared sequence and reused for the stored record,
                // the observer call and the page drawing alike.
                int id = InnEpubViewerParamInternalUtil.getNextCommonSequenceKeyNumber(webView.mainActivity.paramEpubViewer);
                Date nowTime = new Date();

                InnEpubViewerParam.HighlightInfo highlightInfo = new InnEpubViewerParam.HighlightInfo(webView.spineIndex, id, webView.selectionState.startCfi, webView.selectionState.endCfi, webView.selectionState.selectedText, "", "#d14257", nowTime.toGMTString());
                webView.mainActivity.paramEpubViewer.contentInfo.arrHighlightInfo.add(highlightInfo);

                InnEpubViewer_WebView.notifyViewer(webView);

                webView.mainActivity.onObserver_AddMemo(webView.getContext(), id, webView.spineIndex, webView.selectionState.startCfi, webView.selectionState.endCfi, webView.selectionState.selectedText, "", nowTime);
                webView.scriptBridge.createHighlight(webView.viewKey, String.valueOf(id), webView.selectionState.startCfi, webView.selectionState.endCfi, "#d14257");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView.hideSelectionMenu();
    }
}
