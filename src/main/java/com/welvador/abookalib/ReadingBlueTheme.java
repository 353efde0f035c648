package com.welvador.abookalib;

public final class ReadingBlueTheme extends ReadingTheme {
    public ReadingBlueTheme(final InnR innR) {
        // Colours are hex strings. Only pageColor carries an alpha byte, FF, which
        // makes it fully opaque.
        this.backgroundColor = "#91c1fb";
        this.textColor = "#f4f7fc";
        this.accentColor = "#0066CC";
        this.accentDarkColor = "#003366";
        this.centerBottomBackgroundResId = innR.drawable.abookalib_reading_blue_bg_bottom;
        this.leftBackgroundResId = innR.drawable.abookalib_reading_blue_bg_left;
        this.rightBackgroundResId = innR.drawable.abookalib_reading_blue_bg_right;
        this.centerTopBackgroundResId = innR.drawable.abookalib_reading_blue_bg_top;
        this.bookmarkBackgroundResId = innR.drawable.abookalib_reading_blue_bookmark;
        this.pageColor = "#FFacd2fc";
    }
}
