package com.welvador.abookalib;

/**
 * Dark reading theme: near-black background, light grey text and the black-set drawables.
 */
public final class ReadingBlackTheme extends ReadingTheme {
	public ReadingBlackTheme(InnR resources) {
		backgroundColor="#111111";
		textColor="#E9E9E9";
		linkActiveColor="#66FFFF";
		linkColor="#66CCFF";
		bgBottom=resources.drawable.abookalib_reading_black_bg_bottom;
		bgLeft=resources.drawable.abookalib_reading_black_bg_left;
		bgRight=resources.drawable.abookalib_reading_black_bg_right;
		bgTop=resources.drawable.abookalib_reading_black_bg_top;
		bookmarkIcon=resources.drawable.abookalib_reading_black_bookmark;
		// Eight-digit ARGB with full alpha, unlike the six-digit RGB colors above.
		subTextColor="#FFAAAAAA";
	}
}
