package com.welvador.abookalib;

public final class ReadingBlueTheme extends ReadingTheme {
    public ReadingBlueTheme(final InnR innR) {
        // Colours are hex strings. Only selectionBorderColor carries an alpha byte, FF, which
        // makes it fully opaque.
        this.highlightColor = "#91c1fb";
        this.backgroundColor = "#f4f7fc";
        this.accentColor = "#0066CC";
        this.textColor = "#003366";
        this.bottomBackground = innR.drawable.abookalib_reading_blue_bg_bottom;
        this.leftBackground = innR.drawable.abookalib_reading_blue_bg_left;
        this.rightBackground = innR.drawable.abookalib_reading_blue_bg_right;
        this.topBackground = innR.drawable.abookalib_reading_blue_bg_top;
        this.bookmarkDrawable = innR.drawable.abookalib_reading_blue_bookmark;
        this.selectionBorderColor = "#FFacd2fc";
    }
}
