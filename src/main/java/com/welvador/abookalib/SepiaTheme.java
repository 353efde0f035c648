package com.welvador.abookalib;

/**
 * Colors are hex strings. pageColor uses #AARRGGBB, so its leading FF makes it fully opaque.
 */
public final class SepiaTheme extends ReadingTheme {
	public SepiaTheme(InnR resources) {
		backgroundColor = "#feedde";
		textColor = "#332f2c";
		accentColor = "#FFA200";
		accentDarkColor = "#FF6600";
		bottomBgDrawable = resources.drawable.abookalib_reading_sepia_bg_bottom;
		leftBgDrawable = resources.drawable.abookalib_reading_sepia_bg_left;
		rightBgDrawable = resources.drawable.abookalib_reading_sepia_bg_right;
		topBgDrawable = resources.drawable.abookalib_reading_sepia_bg_top;
		bookmarkDrawable = resources.drawable.abookalib_reading_sepia_bookmark;
		pageColor = "#FFfde3cd";
	}
}
