package com.welvador.abookalib;

/**
 * Same layout as SepiaTheme. pageColor "#FFF0F0F0" is an opaque light gray in #AARRGGBB form.
 */
public final class WhiteTheme extends ReadingTheme {
	public WhiteTheme(InnR resources) {
		backgroundColor = "#FFFFFF";
		textColor = "#333333";
		accentColor = "#0066CC";
		accentDarkColor = "#003366";
		bottomBgDrawable = resources.drawable.abookalib_reading_white_bg_bottom;
		leftBgDrawable = resources.drawable.abookalib_reading_white_bg_left;
		rightBgDrawable = resources.drawable.abookalib_reading_white_bg_right;
		topBgDrawable = resources.drawable.abookalib_reading_white_bg_top;
		bookmarkDrawable = resources.drawable.abookalib_reading_white_bookmark;
		pageColor = "#FFF0F0F0";
	}
}
