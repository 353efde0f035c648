/*
 * Holds startCfi, endCfi and selectedText for a web view; reset, which the constructor also calls,
 * empties all three.
 */
package com.welvador.abookalib;

public final class PageState2 {
	final InnEpubViewer_WebView webView;
	public String startCfi;
	public String endCfi;
	public String selectedText;

	public PageState2(InnEpubViewer_WebView webView) {
		this.webView = webView;
		startCfi = "";
		endCfi = "";
		selectedText = "";
		reset();
	}

	public final void reset() {
		startCfi = "";
		endCfi = "";
		selectedText = "";
	}
}
