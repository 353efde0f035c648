package com.welvador.abookalib;

public final class BookmarkEntry {
	final InnEpubViewer_WebView webView;
	
	public String text;
	public int position;

	public BookmarkEntry(InnEpubViewer_WebView innEpubViewer_WebView, String text, int position)
	{
		this.webView = innEpubViewer_WebView;
		// These defaults are overwritten at once by the arguments, so a null text stays null.
		this.text = "";
		this.position = 0;
		this.text = text;
		this.position = position;
		}
	}
