package com.welvador.abookalib;

/**
 * Colours and strip drawables of one reading theme. Colours are "#RRGGBB" strings except
 * pageColor, which is "#AARRGGBB" (the page-curl back side).
 */
public abstract class ReadingTheme {
	public String backgroundColor;
	public String textColor;
	public String accentColor;
	public String accentDarkColor;
	public int centerBottomBackgroundResId;
	public int leftBackgroundResId;
	public int rightBackgroundResId;
	public int centerTopBackgroundResId;
	public int bookmarkBackgroundResId;
	public String pageColor;
}
