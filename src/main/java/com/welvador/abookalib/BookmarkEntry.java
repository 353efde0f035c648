package com.welvador.abookalib;

public final class BookmarkEntry {
	final InnEpubViewer_WebView webView;
	
	public String cfi;
	public int pageIndex;

	public BookmarkEntry(InnEpubViewer_WebView innEpubViewer_WebView, String cfi, int pageIndex)
	{
		this.webView = innEpubViewer_WebView;
		// These defaults are overwritten at once by the arguments, so a null cfi stays null.
		this.cfi = "";
		this.pageIndex = 0;
		this.cfi = cfi;
		this.pageIndex = pageIndex;
		}
	}
