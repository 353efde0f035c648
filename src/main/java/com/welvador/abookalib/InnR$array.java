package com.welvador.abookalib;

public class InnR$array {
	final InnR parent;
	
	/**
	 * Ids start at 0 here; the fields stay public and writable, so values can be set afterwards.
	 */
	public InnR$array(InnR parent) {
		this.parent = parent;
		abookalib_css_option = 0;
		abookalib_page_effect = 0;
		abookalib_screen_orientation = 0;
		abookalib_text_line_size = 0;
		abookalib_text_size = 0;
		abookalib_theme_mode = 0;
	}
	
	public int abookalib_css_option;
	public int abookalib_page_effect;
	public int abookalib_screen_orientation;
	public int abookalib_text_line_size;
	public int abookalib_text_size;
	public int abookalib_theme_mode;
}
