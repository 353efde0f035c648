package com.welvador.abookalib;

public class InnR$drawable {
	final InnR parent;

	/**
	 * InnR passes itself, so parent is never null from there; this constructor does not check it,
	 * so other callers may pass null.
	 */
	public InnR$drawable(InnR parent) {
		this.parent = parent;

		// Java already gives int fields 0; these writes change nothing but keep every starting
		// value in one place. An initializer added at a declaration would be replaced by the 0
		// written here.
		abookalib_context_menu_bg = 0;
		abookalib_highlight_textbox_input_style = 0;
		abookalib_paging_seekbar_bg = 0;
		abookalib_progressbar_style = 0;
		// The black, blue, pink, sepia and white sets each carry bg_bottom, bg_left, bg_right,
		// bg_top and bookmark, all five in every set.
		abookalib_reading_black_bg_bottom = 0;
		abookalib_reading_black_bg_left = 0;
		abookalib_reading_black_bg_right = 0;
		abookalib_reading_black_bg_top = 0;
		abookalib_reading_black_bookmark = 0;
		abookalib_reading_blue_bg_bottom = 0;
		abookalib_reading_blue_bg_left = 0;
		abookalib_reading_blue_bg_right = 0;
		abookalib_reading_blue_bg_top = 0;
		abookalib_reading_blue_bookmark = 0;
		abookalib_reading_memo_bg = 0;
		abookalib_reading_memo_btn_close = 0;
		abookalib_reading_memo_btn_del = 0;
		abookalib_reading_memo_btn_modify = 0;
		abookalib_reading_memo_btn_move = 0;
		abookalib_reading_memo_btn_save = 0;
		abookalib_reading_pink_bg_bottom = 0;
		abookalib_reading_pink_bg_left = 0;
		abookalib_reading_pink_bg_right = 0;
		abookalib_reading_pink_bg_top = 0;
		abookalib_reading_pink_bookmark = 0;
		// End comes before start only because the list is alphabetical.
		abookalib_reading_select_icon_end = 0;
		abookalib_reading_select_icon_start = 0;
		abookalib_reading_select_menu_bg = 0;
		abookalib_reading_select_menu_blue = 0;
		abookalib_reading_select_menu_del = 0;
		abookalib_reading_select_menu_memo = 0;
		abookalib_reading_select_menu_red = 0;
		abookalib_reading_select_menu_search = 0;
		abookalib_reading_select_menu_yel = 0;
		abookalib_reading_sepia_bg_bottom = 0;
		abookalib_reading_sepia_bg_left = 0;
		abookalib_reading_sepia_bg_right = 0;
		abookalib_reading_sepia_bg_top = 0;
		abookalib_reading_sepia_bookmark = 0;
		abookalib_reading_toolbar_bookmark = 0;
		abookalib_reading_toolbar_controller = 0;
		abookalib_reading_toolbar_divline = 0;
		abookalib_reading_toolbar_edit = 0;
		abookalib_reading_toolbar_menu = 0;
		abookalib_reading_toolbar_prev = 0;
		abookalib_reading_toolbar_search = 0;
		abookalib_reading_toolbar_set = 0;
		abookalib_reading_toolbar_stop = 0;
		abookalib_reading_white_bg_bottom = 0;
		abookalib_reading_white_bg_left = 0;
		abookalib_reading_white_bg_right = 0;
		abookalib_reading_white_bg_top = 0;
		abookalib_reading_white_bookmark = 0;
		abookalib_setting_line_bg = 0;
		abookalib_toc_checkbox = 0;
		abookalib_toc_checkbox_on = 0;
		abookalib_toc_divline = 0;
		abookalib_toc_icon = 0;
		abookalib_toc_list_bg = 0;
		abookalib_toc_memo = 0;
		abookalib_toc_menu_bg = 0;
		abookalib_video_poster = 0;
		// Only ic_launcher lacks the abookalib_ prefix; a rename keyed on that prefix will miss
		// it.
		ic_launcher = 0;
	}

	/**
	 * Declarations follow the same alphabetical order as the constructor list; keeping both lists
	 * aligned makes a missing 0 write easy to spot.
	 */
	public int abookalib_context_menu_bg;
	public int abookalib_highlight_textbox_input_style;
	public int abookalib_paging_seekbar_bg;
	public int abookalib_progressbar_style;
	public int abookalib_reading_black_bg_bottom;
	public int abookalib_reading_black_bg_left;
	public int abookalib_reading_black_bg_right;
	public int abookalib_reading_black_bg_top;
	public int abookalib_reading_black_bookmark;
	public int abookalib_reading_blue_bg_bottom;
	public int abookalib_reading_blue_bg_left;
	public int abookalib_reading_blue_bg_right;
	public int abookalib_reading_blue_bg_top;
	public int abookalib_reading_blue_bookmark;
	public int abookalib_reading_memo_bg;
	public int abookalib_reading_memo_btn_close;
	public int abookalib_reading_memo_btn_del;
	public int abookalib_reading_memo_btn_modify;
	public int abookalib_reading_memo_btn_move;
	public int abookalib_reading_memo_btn_save;
	public int abookalib_reading_pink_bg_bottom;
	public int abookalib_reading_pink_bg_left;
	public int abookalib_reading_pink_bg_right;
	public int abookalib_reading_pink_bg_top;
	public int abookalib_reading_pink_bookmark;
	public int abookalib_reading_select_icon_end;
	public int abookalib_reading_select_icon_start;
	public int abookalib_reading_select_menu_bg;
	public int abookalib_reading_select_menu_blue;
	public int abookalib_reading_select_menu_del;
	public int abookalib_reading_select_menu_memo;
	public int abookalib_reading_select_menu_red;
	public int abookalib_reading_select_menu_search;
	public int abookalib_reading_select_menu_yel;
	public int abookalib_reading_sepia_bg_bottom;
	public int abookalib_reading_sepia_bg_left;
	public int abookalib_reading_sepia_bg_right;
	public int abookalib_reading_sepia_bg_top;
	public int abookalib_reading_sepia_bookmark;
	public int abookalib_reading_toolbar_bookmark;
	public int abookalib_reading_toolbar_controller;
	public int abookalib_reading_toolbar_divline;
	public int abookalib_reading_toolbar_edit;
	public int abookalib_reading_toolbar_menu;
	public int abookalib_reading_toolbar_prev;
	public int abookalib_reading_toolbar_search;
	public int abookalib_reading_toolbar_set;
	public int abookalib_reading_toolbar_stop;
	public int abookalib_reading_white_bg_bottom;
	public int abookalib_reading_white_bg_left;
	public int abookalib_reading_white_bg_right;
	public int abookalib_reading_white_bg_top;
	public int abookalib_reading_white_bookmark;
	public int abookalib_setting_line_bg;
	public int abookalib_toc_checkbox;
	public int abookalib_toc_checkbox_on;
	public int abookalib_toc_divline;
	public int abookalib_toc_icon;
	public int abookalib_toc_list_bg;
	public int abookalib_toc_memo;
	public int abookalib_toc_menu_bg;
	public int abookalib_video_poster;
	public int ic_launcher;
}
