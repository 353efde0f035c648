/*
 * Takes the web view's selected text, swaps in the stored highlight text after a highlight tap,
 * hands it to the search layer and closes the menu.
 */
package com.welvador.abookalib;

import android.view.View;

/**
 * Selection menu search button: opens the search layer with the selected (or tapped highlight's)
 * text filled in.
 */
final class SelectionSearchClickListener implements View.OnClickListener {
	final InnEpubViewer_WebView webView;

	SelectionSearchClickListener(InnEpubViewer_WebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onClick(View view) {
		try {
			String text = webView.selectionState.selectedText;
			// A tapped highlight returns the mode to NAVI; if its id is gone from the param, the
			// selection text stays.
			if (webView.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
				webView.clickState.setMode("NAVI");
				InnEpubViewerParam.HighlightInfo highlightInfo = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(webView.mainActivity.paramEpubViewer, webView.pageState.selectedHighlightId);
				if (highlightInfo != null) {
					text = highlightInfo.selectedText;
				}
			}
			webView.mainActivity.searchLayer.setSearchText(text);
			webView.mainActivity.showSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the menu closes even when the search fails.
		webView.hideSelectionMenu();
	}
}
