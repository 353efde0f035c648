package com.welvador.abookalib;

import android.view.View;

/**
 * Selection menu memo button: opens the memo dialog for the selection or the tapped highlight,
 * then closes the selection menu.
 */
final class SelectionMemoClickListener implements View.OnClickListener {
	final InnEpubViewer_WebView webView;

	SelectionMemoClickListener(InnEpubViewer_WebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onClick(View view) {
		try {
			// The dialog reads the mode, so it is opened before the mode goes back to NAVI.
			InnEpubViewer_WebView.showHighlightDialog(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (webView.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
			webView.clickState.setMode("NAVI");
		}
		webView.hideSelectionMenu();
	}
}
