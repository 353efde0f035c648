package com.welvador.abookalib;

public class InnR$id {
	final InnR parent;
	
	/**
	 * parent is whatever the caller passes; from InnR it is the InnR still being built, whose id,
	 * layout, raw, string and style fields are still null at this point.
	 */
	public InnR$id(InnR parent) {
		this.parent = parent;
		
		// All ids start at 0, the value Java would give the fields anyway; the explicit writes
		// make that starting value visible. Nothing here gives two names distinct values, so every
		// id compares equal to every other until set.
		abooka_checkbox_none = 0;
		abooka_checkbox_off = 0;
		abooka_checkbox_on = 0;
		abooka_context_item_bookmark = 0;
		abooka_context_item_memo = 0;
		abooka_context_item_search = 0;
		abooka_context_item_toc = 0;
		abooka_context_menu = 0;
		abooka_memo_icon = 0;
		abooka_root_layer = 0;
		// The six abooka_select_ ids share their suffixes with the six InnR$array fields,
		// css_option through theme_mode; each suffix appears in both classes.
		abooka_select_css_option = 0;
		abooka_select_page_effect = 0;
		abooka_select_screen_orientation = 0;
		abooka_select_text_line_size = 0;
		abooka_select_text_size = 0;
		abooka_select_theme_mode = 0;
		abookalib_animation_image = 0;
		abookalib_animation_sublayer = 0;
		abookalib_animation_wait_layer = 0;
		abookalib_background_image = 0;
		abookalib_background_layout = 0;
		abookalib_bg_left_layout = 0;
		abookalib_bookmark_img = 0;
		abookalib_bookmark_list = 0;
		abookalib_center_bottom_bg_layout = 0;
		abookalib_center_bottom_layout = 0;
		abookalib_center_layout = 0;
		abookalib_center_middle_webview = 0;
		abookalib_center_middle_webview_layout = 0;
		abookalib_center_top_layout = 0;
		abookalib_close_btn = 0;
		abookalib_date_text = 0;
		abookalib_del_btn = 0;
		abookalib_epubview1_sublayer = 0;
		abookalib_epubview2_sublayer = 0;
		abookalib_epubview3_sublayer = 0;
		abookalib_epubview_bg_sublayer = 0;
		abookalib_epubview_search_sublayer = 0;
		abookalib_go_bookmark_btn = 0;
		abookalib_go_bookmark_text = 0;
		abookalib_go_memo_btn = 0;
		abookalib_go_memo_text = 0;
		abookalib_go_toc_btn = 0;
		abookalib_go_toc_text = 0;
		// The layer_ ids match the InnR$layout layer_epubview_ names by suffix, except
		// context_menu, which has no layer_epubview_ counterpart there.
		abookalib_layer_bookmark = 0;
		abookalib_layer_context_menu = 0;
		abookalib_layer_loading = 0;
		abookalib_layer_memo = 0;
		abookalib_layer_menu = 0;
		abookalib_layer_search = 0;
		abookalib_layer_toc = 0;
		abookalib_layer_view = 0;
		abookalib_memo_list = 0;
		abookalib_memo_move_btn = 0;
		abookalib_memo_move_layer = 0;
		abookalib_memo_text = 0;
		abookalib_mod_btn = 0;
		abookalib_msg_edit = 0;
		abookalib_pagecount_text = 0;
		abookalib_progress_layout = 0;
		abookalib_progress_text = 0;
		abookalib_progressbar = 0;
		abookalib_reg_btn = 0;
		abookalib_right_bg_layout = 0;
		abookalib_root_layout = 0;
		abookalib_save_btn = 0;
		abookalib_search_btn = 0;
		abookalib_search_list = 0;
		abookalib_search_loading_layer = 0;
		abookalib_search_more_btn = 0;
		abookalib_search_text = 0;
		abookalib_selected_text = 0;
		// Colour buttons go by number, 1 to 3, while the drawable select_menu entries go by colour
		// name; nothing here links the two.
		abookalib_selection_color1_btn = 0;
		abookalib_selection_color2_btn = 0;
		abookalib_selection_color3_btn = 0;
		abookalib_selection_del_btn = 0;
		abookalib_selection_end_image = 0;
		abookalib_selection_memo_btn = 0;
		abookalib_selection_menu_layout = 0;
		abookalib_selection_search_btn = 0;
		abookalib_selection_start_image = 0;
		abookalib_title_text = 0;
		abookalib_toc_list = 0;
		abookalib_toolbar_bookmark_btn = 0;
		abookalib_toolbar_close_btn = 0;
		abookalib_toolbar_content_layer = 0;
		abookalib_toolbar_edit_btn = 0;
		abookalib_toolbar_edit_cancel_btn = 0;
		abookalib_toolbar_edit_checkbox_toggle_btn = 0;
		abookalib_toolbar_edit_layer = 0;
		abookalib_toolbar_edit_remove_btn = 0;
		abookalib_toolbar_menu_btn = 0;
		abookalib_toolbar_seekbar = 0;
		abookalib_toolbar_seekbar_layer = 0;
		abookalib_toolbar_seekbar_msg_layer = 0;
		abookalib_toolbar_seekbar_msg_text = 0;
		abookalib_toolbar_seekbar_pos_layer = 0;
		abookalib_toolbar_seekbar_pos_text = 0;
		abookalib_toolbar_seekbar_pos_textbox = 0;
		// The pos entries come as layer, text, textbox and textlayer, four names that differ only
		// in suffix, so they are easy to mix up.
		abookalib_toolbar_seekbar_pos_textlayer = 0;
		abookalib_toolbar_setting_btn = 0;
		abookalib_toolbar_sound_stop_layer = 0;
		abookalib_toolbar_title_text = 0;
		abookalib_videoview = 0;
		abookalib_webview_loading_layout = 0;
		imageViewer = 0;
	}

	/**
	 * Two prefixes are in use, abooka_ and abookalib_, plus imageViewer with neither; names stand
	 * exactly as written, so a prefix-based rename must cover both prefixes and the odd one out.
	 */
	public int abooka_checkbox_none;
	public int abooka_checkbox_off;
	public int abooka_checkbox_on;
	public int abooka_context_item_bookmark;
	public int abooka_context_item_memo;
	public int abooka_context_item_search;
	public int abooka_context_item_toc;
	public int abooka_context_menu;
	public int abooka_memo_icon;
	public int abooka_root_layer;
	public int abooka_select_css_option;
	public int abooka_select_page_effect;
	public int abooka_select_screen_orientation;
	public int abooka_select_text_line_size;
	public int abooka_select_text_size;
	public int abooka_select_theme_mode;
	public int abookalib_animation_image;
	public int abookalib_animation_sublayer;
	public int abookalib_animation_wait_layer;
	public int abookalib_background_image;
	public int abookalib_background_layout;
	public int abookalib_bg_left_layout;
	public int abookalib_bookmark_img;
	public int abookalib_bookmark_list;
	public int abookalib_center_bottom_bg_layout;
	public int abookalib_center_bottom_layout;
	public int abookalib_center_layout;
	public int abookalib_center_middle_webview;
	public int abookalib_center_middle_webview_layout;
	public int abookalib_center_top_layout;
	public int abookalib_close_btn;
	public int abookalib_date_text;
	public int abookalib_del_btn;
	public int abookalib_epubview1_sublayer;
	public int abookalib_epubview2_sublayer;
	public int abookalib_epubview3_sublayer;
	public int abookalib_epubview_bg_sublayer;
	public int abookalib_epubview_search_sublayer;
	public int abookalib_go_bookmark_btn;
	public int abookalib_go_bookmark_text;
	public int abookalib_go_memo_btn;
	public int abookalib_go_memo_text;
	public int abookalib_go_toc_btn;
	public int abookalib_go_toc_text;
	public int abookalib_layer_bookmark;
	public int abookalib_layer_context_menu;
	public int abookalib_layer_loading;
	public int abookalib_layer_memo;
	public int abookalib_layer_menu;
	public int abookalib_layer_search;
	public int abookalib_layer_toc;
	public int abookalib_layer_view;
	public int abookalib_memo_list;
	public int abookalib_memo_move_btn;
	public int abookalib_memo_move_layer;
	public int abookalib_memo_text;
	public int abookalib_mod_btn;
	public int abookalib_msg_edit;
	public int abookalib_pagecount_text;
	public int abookalib_progress_layout;
	public int abookalib_progress_text;
	public int abookalib_progressbar;
	public int abookalib_reg_btn;
	public int abookalib_right_bg_layout;
	public int abookalib_root_layout;
	public int abookalib_save_btn;
	public int abookalib_search_btn;
	public int abookalib_search_list;
	public int abookalib_search_loading_layer;
	public int abookalib_search_more_btn;
	public int abookalib_search_text;
	public int abookalib_selected_text;
	public int abookalib_selection_color1_btn;
	public int abookalib_selection_color2_btn;
	public int abookalib_selection_color3_btn;
	public int abookalib_selection_del_btn;
	public int abookalib_selection_end_image;
	public int abookalib_selection_memo_btn;
	public int abookalib_selection_menu_layout;
	public int abookalib_selection_search_btn;
	public int abookalib_selection_start_image;
	public int abookalib_title_text;
	public int abookalib_toc_list;
	public int abookalib_toolbar_bookmark_btn;
	public int abookalib_toolbar_close_btn;
	public int abookalib_toolbar_content_layer;
	public int abookalib_toolbar_edit_btn;
	public int abookalib_toolbar_edit_cancel_btn;
	public int abookalib_toolbar_edit_checkbox_toggle_btn;
	public int abookalib_toolbar_edit_layer;
	public int abookalib_toolbar_edit_remove_btn;
	public int abookalib_toolbar_menu_btn;
	public int abookalib_toolbar_seekbar;
	public int abookalib_toolbar_seekbar_layer;
	public int abookalib_toolbar_seekbar_msg_layer;
	public int abookalib_toolbar_seekbar_msg_text;
	public int abookalib_toolbar_seekbar_pos_layer;
	public int abookalib_toolbar_seekbar_pos_text;
	public int abookalib_toolbar_seekbar_pos_textbox;
	public int abookalib_toolbar_seekbar_pos_textlayer;
	public int abookalib_toolbar_setting_btn;
	public int abookalib_toolbar_sound_stop_layer;
	public int abookalib_toolbar_title_text;
	public int abookalib_videoview;
	public int abookalib_webview_loading_layout;
	public int imageViewer;
}
