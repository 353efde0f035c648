/*
 * Fills a ReadingTheme with the sepia color strings and the sepia drawable ids from the given
 * InnR; pageColor has eight hex digits where the other colors have six.
 */
package com.welvador.abookalib;

public final class SepiaTheme extends ReadingTheme {
	public SepiaTheme(InnR resources) {
		backgroundColor = "#feedde";
		textColor = "#332f2c";
		accentColor = "#FFA200";
		accentDarkColor = "#FF6600";
		centerBottomBackgroundResId = resources.drawable.abookalib_reading_sepia_bg_bottom;
		leftBackgroundResId = resources.drawable.abookalib_reading_sepia_bg_left;
		rightBackgroundResId = resources.drawable.abookalib_reading_sepia_bg_right;
		centerTopBackgroundResId = resources.drawable.abookalib_reading_sepia_bg_top;
		bookmarkBackgroundResId = resources.drawable.abookalib_reading_sepia_bookmark;
		pageColor = "#FFfde3cd";
	}
}
