/*
 * Sets the dark reading theme: near-black background, light grey text, cyan accents and the
 * black-theme drawables for page edges and bookmark.
 */
package com.welvador.abookalib;

public final class ReadingBlackTheme extends ReadingTheme {
	public ReadingBlackTheme(InnR resources) {
		backgroundColor="#111111";
		textColor="#E9E9E9";
		accentColor="#66FFFF";
		accentDarkColor="#66CCFF";
		centerBottomBackgroundResId=resources.drawable.abookalib_reading_black_bg_bottom;
		leftBackgroundResId=resources.drawable.abookalib_reading_black_bg_left;
		rightBackgroundResId=resources.drawable.abookalib_reading_black_bg_right;
		centerTopBackgroundResId=resources.drawable.abookalib_reading_black_bg_top;
		bookmarkBackgroundResId=resources.drawable.abookalib_reading_black_bookmark;
		// Eight hex digits, read as alpha FF followed by grey RGB.
		pageColor="#FFAAAAAA";
	}
}
