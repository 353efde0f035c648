package com.welvador.abookalib;

public final class PinkReadingTheme extends ReadingTheme {

	public PinkReadingTheme(InnR res) {
		backgroundColor = "#fb919b";
		textColor = "#feedef";
		accentColor = "#FFA200";
		accentDarkColor = "#FF6600";
		centerBottomBackgroundResId = res.drawable.abookalib_reading_pink_bg_bottom;
		leftBackgroundResId = res.drawable.abookalib_reading_pink_bg_left;
		rightBackgroundResId = res.drawable.abookalib_reading_pink_bg_right;
		centerTopBackgroundResId = res.drawable.abookalib_reading_pink_bg_top;
		bookmarkBackgroundResId = res.drawable.abookalib_reading_pink_bookmark;
		// Unlike the other colours, pageColor carries a leading alpha byte, FF, making it fully
		// opaque.
		pageColor = "#FFfca3ac";
	}
}
