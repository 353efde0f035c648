package com.welvador.abookalib;

import android.util.Log;
import android.view.View;

final class DeleteButtonListener implements View.OnClickListener
{
    final InnEpubViewer_WebView webView;

    DeleteButtonListener(InnEpubViewer_WebView innEpubViewer_WebView)
    {
      this.webView = innEpubViewer_WebView;
    }

    @Override
    public final void onClick(View view)
    {
      if (InnEpubViewer_WebView.DEBUG)
        Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", actionStatus.getMode() : ").append(this.webView.clickState.getMode()).toString());
      // Only a tapped existing highlight is deleted from stored data and reported to the observer.
      // Here pageState.selectedHighlightId is the highlight id.
      if (this.webView.clickState.getMode().equals("HIGHLIGHT_CLICK"))
      {
        this.webView.clickState.setMode("NAVI");
        int highlightId = this.webView.pageState.selectedHighlightId;
        InnEpubViewerParamInternalUtil.Highlight.deleteHighlightData(this.webView.mainActivity.paramEpubViewer, highlightId);
        InnEpubViewer_WebView.notifyViewer(this.webView);
        this.webView.mainActivity.onObserver_DeleteMemo(this.webView.getContext(), highlightId);
      }
      // The script-side removal runs in every mode. It passes pageState.selectedHighlightId, which starts at -1.
      // Failures are only printed.
      try
      {
        this.webView.scriptBridge.removeHighlight(this.webView.viewKey, String.valueOf(this.webView.pageState.selectedHighlightId));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The menu is hidden whichever branch ran and even if removal failed.
      this.webView.hideSelectionMenu();
    }
  }
