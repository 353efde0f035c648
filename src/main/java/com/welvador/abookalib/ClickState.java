/*
 * Keeps two string states that the viewer's listeners share: the interaction mode and the end of a
 * text selection that a drag extends. Both setters log the new value and its caller when DEBUG is
 * set, then store it.
 */
package com.welvador.abookalib;

import android.util.Log;

import com.welvador.abookalib.log.CallerInfo;

public final class ClickState
	{
	final InnEpubViewer_WebView webView;
	
	private String mode = "";
	private String selectExtendDirection = "";

	public ClickState(InnEpubViewer_WebView innEpubViewer_WebView)
	{
		this.webView = innEpubViewer_WebView;
		// Starts in navigation mode, with drags extending from the long-press point. TouchHandler
		// changes the selection only while the mode is SELECT.
		this.mode = "NAVI";
		this.selectExtendDirection = "LONG_PRESS";
	}

	public String getMode()
	{
		return this.mode;
	}
	
	public void setMode(String mode)
	{
		// The log line is built only when DEBUG is set, so in normal use the setter just assigns
		// the value.
		if (InnEpubViewer_WebView.DEBUG)
			Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ActionStatus@setMode : ").append(mode).append(", CallerInfo : ").append(CallerInfo.describeCaller(5)).toString());
		this.mode = mode;
	}

	public String getSelectExtendDirection()
	{
		return this.selectExtendDirection;
	}

	public void setSelectExtendDirection(String selectExtendDirection)
	{
		if (InnEpubViewer_WebView.DEBUG)
			Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ActionStatus@setSelectExtendDirection : ").append(selectExtendDirection).append(", CallerInfo : ").append(CallerInfo.describeCaller(5)).toString());
		this.selectExtendDirection = selectExtendDirection;
	}

	}
