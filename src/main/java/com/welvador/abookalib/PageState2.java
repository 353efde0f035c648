package com.welvador.abookalib;

/**
 * Fields start as empty strings, and reset returns them to empty.
 */
public final class PageState2 {
	final InnEpubViewer_WebView webView;
	public String url;
	public String title;
	public String mimeType;

	public PageState2(InnEpubViewer_WebView webView) {
		this.webView = webView;
		url = "";
		title = "";
		mimeType = "";
		reset();
	}

	public final void reset() {
		url = "";
		title = "";
		mimeType = "";
	}
}
