package com.welvador.abookalib;

public final class PinkReadingTheme extends ReadingTheme {

	public PinkReadingTheme(InnR res) {
		mainColor = "#fb919b";
		backgroundColor = "#feedef";
		secondaryAccentColor = "#FFA200";
		accentColor = "#FF6600";
		bgBottomRes = res.drawable.abookalib_reading_pink_bg_bottom;
		bgLeftRes = res.drawable.abookalib_reading_pink_bg_left;
		bgRightRes = res.drawable.abookalib_reading_pink_bg_right;
		bgTopRes = res.drawable.abookalib_reading_pink_bg_top;
		bookmarkRes = res.drawable.abookalib_reading_pink_bookmark;
		// Unlike the other colours, pointColor carries a leading alpha byte, FF, making it fully
		// opaque.
		pointColor = "#FFfca3ac";
	}
}
