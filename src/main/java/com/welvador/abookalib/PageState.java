/*
 * Holds the id of the tapped highlight for the menu listeners; it starts at -1.
 */
package com.welvador.abookalib;

public final class PageState
	{
	final InnEpubViewer_WebView webView;
	
	public int selectedHighlightId = -1;

	public PageState(InnEpubViewer_WebView innEpubViewer_WebView)
	{
		this.webView = innEpubViewer_WebView;
		this.selectedHighlightId = -1;
	}
}
