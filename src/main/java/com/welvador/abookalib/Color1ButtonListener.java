/*
 * Handles the colour button of the selection menu by applying one fixed colour. If a highlight was
 * tapped, it recolours that highlight; otherwise it saves the current text selection as a new
 * highlight. Both paths change the stored highlight list, notify the viewer and redraw through the
 * script bridge. The menu is hidden afterwards whichever path ran.
 */
package com.welvador.abookalib;

import android.view.View;

import java.util.Date;

final class Color1ButtonListener implements View.OnClickListener
{
    final InnEpubViewer_WebView webView;

    Color1ButtonListener(InnEpubViewer_WebView innEpubViewer_WebView)
    {
      this.webView = innEpubViewer_WebView;
    }

    @Override
    public final void onClick(View view)
    {
      // An existing highlight gets recoloured; otherwise the current selection becomes a new highlight
      if (this.webView.clickState.getMode().equals("HIGHLIGHT_CLICK"))
      {
        // The mode is reset before the update, so even if the update below throws, the view is
        // back in navigation mode.
        this.webView.clickState.setMode("NAVI");
        try
        {
          InnEpubViewerParamInternalUtil.Highlight.updateHighlightColor(this.webView.mainActivity.paramEpubViewer, this.webView.pageState.selectedHighlightId, "#d7b500", new Date().toGMTString());
          InnEpubViewer_WebView.notifyViewer(this.webView);
          InnEpubViewerParam.HighlightInfo highlightInfo = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(this.webView.mainActivity.paramEpubViewer, this.webView.pageState.selectedHighlightId);
          // The script highlight is removed and created again using the record read back just
          // above, which now holds the new colour and the stored CFIs.
          this.webView.scriptBridge.removeHighlight(this.webView.viewKey, String.valueOf(highlightInfo.id));
          this.webView.scriptBridge.createHighlight(this.webView.viewKey, String.valueOf(highlightInfo.id), highlightInfo.startCfi, highlightInfo.endCfi, highlightInfo.color);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        try
        {
          Date date = new Date();
          // The id comes from the shared sequence, so the stored record, the observer call and the
          // script highlight all use the same number.
          int highlightId = InnEpubViewerParamInternalUtil.getNextCommonSequenceKeyNumber(this.webView.mainActivity.paramEpubViewer);
          // selectionState.startCfi and selectionState.endCfi go in as start and end, the same
          // order addHighlight below receives them.
          this.webView.mainActivity.paramEpubViewer.contentInfo.arrHighlightInfo.add(new InnEpubViewerParam.HighlightInfo(this.webView.spineIndex, highlightId, this.webView.selectionState.startCfi, this.webView.selectionState.endCfi, this.webView.selectionState.selectedText, "", "#d7b500", date.toGMTString()));
          InnEpubViewer_WebView.notifyViewer(this.webView);
          this.webView.mainActivity.onObserver_AddMemo(this.webView.getContext(), highlightId, this.webView.spineIndex, this.webView.selectionState.startCfi, this.webView.selectionState.endCfi, this.webView.selectionState.selectedText, "", date);
          this.webView.scriptBridge.createHighlight(this.webView.viewKey, String.valueOf(highlightId), this.webView.selectionState.startCfi, this.webView.selectionState.endCfi, "#d7b500");
        }
        catch (Exception e)
        {
          // Failures in either branch are only printed, and the menu is still hidden below.
          e.printStackTrace();
        }
      }
      this.webView.hideSelectionMenu();
    }
  }
