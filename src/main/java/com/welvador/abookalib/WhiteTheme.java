/*
 * Sets the same ReadingTheme fields as SepiaTheme, using white-theme color strings and the white
 * drawable ids taken from the given InnR.
 */
package com.welvador.abookalib;

public final class WhiteTheme extends ReadingTheme {
	public WhiteTheme(InnR resources) {
		backgroundColor = "#FFFFFF";
		textColor = "#333333";
		accentColor = "#0066CC";
		accentDarkColor = "#003366";
		centerBottomBackgroundResId = resources.drawable.abookalib_reading_white_bg_bottom;
		leftBackgroundResId = resources.drawable.abookalib_reading_white_bg_left;
		rightBackgroundResId = resources.drawable.abookalib_reading_white_bg_right;
		centerTopBackgroundResId = resources.drawable.abookalib_reading_white_bg_top;
		bookmarkBackgroundResId = resources.drawable.abookalib_reading_white_bookmark;
		pageColor = "#FFF0F0F0";
	}
}
