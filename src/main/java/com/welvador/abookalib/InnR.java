/*
 * Holds named int fields in eight static nested groups, and the InnR constructor builds one
 * instance of each group. Each group keeps a final back-reference to the InnR that built it. No
 * method here computes or reads a field; each group constructor only stores its parent and writes
 * 0 into every one of its own fields. Every field is public and non-final, so a field holds 0
 * until code outside these constructors assigns it, and readers see whatever value was last
 * written. Construction order among the groups does not affect any value, because no constructor
 * reads another group.
 */
package com.welvador.abookalib;

/**
 * One InnR owns one instance of each nested group through the eight public fields below. Those
 * fields are not final, so outside code can put in another instance, for example new
 * InnR.color(other), and that instance's parent would then point at other, not at this InnR.
 */
public class InnR {
	/**
	 * Each field shares its name with its own nested type. Java keeps these apart: after new, a
	 * simple name is read as a type, while in an expression such as color.black a name that could
	 * be a variable or a type is read as the variable, so it reaches this field's instance.
	 */
	public array array;
	public color color;
	public drawable drawable;
	public id id;
	public layout layout;
	public raw raw;
	public string string;
	public style style;
	
	/**
	 * Builds the eight groups in declaration order, array first and style last, and passes this to
	 * each one before this constructor has finished. The order does no harm only because the group
	 * constructors store the reference and never read it. If array's constructor read
	 * parent.style, it would get null, since style is assigned last.
	 */
	public InnR() {
		// This is the type after new, so array here names the nested class; the result is stored
		// in the field of the same name.
		array = new array(this);
		color = new color(this);
		drawable = new drawable(this);
		id = new id(this);
		layout = new layout(this);
		raw = new raw(this);
		string = new string(this);
		style = new style(this);
	}

	/**
	 * Groups six int fields. Their suffixes are echoed by names in the id and string groups, as
	 * the comments there note. Being a static nested class, it needs no enclosing instance, so any
	 * InnR, or none, can be passed in.
	 */
	public static class array {
		/**
		 * Package-private and final: it is fixed when the constructor runs and cannot be changed
		 * later. The constructor does no null check, so new InnR.array(null) builds a group whose
		 * parent is null.
		 */
		final InnR parent;
	
		public array(InnR parent) {
			this.parent = parent;
			// Each of these writes the value Java already gives an int field. The result is the
			// same with or without them: all six fields read 0 when the constructor returns.
			abookalib_css_option = 0;
			abookalib_page_effect = 0;
			abookalib_screen_orientation = 0;
			abookalib_text_line_size = 0;
			abookalib_text_size = 0;
			abookalib_theme_mode = 0;
		}
	
		/**
		 * Plain int slots that anyone can write. No range is enforced, so any int, negative ones
		 * included, is kept as given.
		 */
		public int abookalib_css_option;
		public int abookalib_page_effect;
		public int abookalib_screen_orientation;
		public int abookalib_text_line_size;
		public int abookalib_text_size;
		public int abookalib_theme_mode;
	}

	/**
	 * Groups eighteen int fields named after colours. Their values are ints like every other field
	 * here, and nothing in this class ties a name to a colour value.
	 */
	public static class color {
		final InnR parent;
	
		/**
		 * All eighteen fields start at 0, so until outside code assigns them, black == white, and
		 * likewise any pair of fields in this group, is true.
		 */
		public color(InnR parent) {
			this.parent = parent;
			black = 0;
			blue = 0;
			brown = 0;
			cyan = 0;
			darkblue = 0;
			fuchsia = 0;
			green = 0;
			grey = 0;
			lightblue = 0;
			lime = 0;
			maroon = 0;
			olive = 0;
			orange = 0;
			purple = 0;
			red = 0;
			silver = 0;
			white = 0;
			yellow = 0;
		}
	
		/**
		 * No field is final or validated. A caller that relies on two of these being different
		 * must assign them first, because the constructor leaves them all equal.
		 */
		public int black;
		public int blue;
		public int brown;
		public int cyan;
		public int darkblue;
		public int fuchsia;
		public int green;
		public int grey;
		public int lightblue;
		public int lime;
		public int maroon;
		public int olive;
		public int orange;
		public int purple;
		public int red;
		public int silver;
		public int white;
		public int yellow;
	}

	/**
	 * The largest set of names after id, with sixty-three int fields. Most begin with abookalib_,
	 * and ic_launcher is the one exception.
	 */
	public static class drawable {
		final InnR parent;

		/**
		 * Stores parent first, then zeroes every field in the same order the fields are declared
		 * below.
		 */
		public drawable(InnR parent) {
			this.parent = parent;

			// The five abookalib_reading_<colour>_ sets (black, blue, pink, sepia, white) each
			// have the same five members: bg_bottom, bg_left, bg_right, bg_top and bookmark.
			abookalib_context_menu_bg = 0;
			abookalib_highlight_textbox_input_style = 0;
			abookalib_paging_seekbar_bg = 0;
			abookalib_progressbar_style = 0;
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
			// ic_launcher is zeroed like the rest; its missing prefix changes nothing in how it is
			// set or read.
			ic_launcher = 0;
		}

		/**
		 * Declared after the constructor that assigns them. Java allows this, because instance
		 * fields exist before any constructor body runs.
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

	/**
	 * Holds one hundred six int fields, the most of any group. Their names use two prefixes:
	 * abooka_ for the first sixteen, then abookalib_, and imageViewer last.
	 */
	public static class id {
		final InnR parent;
	
		/**
		 * With every field at 0, a lookup that matches an incoming int against these fields would
		 * match the first field it checks until real values are written. Order that code to run
		 * after assignment.
		 */
		public id(InnR parent) {
			this.parent = parent;
		
			// The three abooka_checkbox_ fields (none, off, on) are separate ints. Nothing here
			// stops two of them from holding the same value.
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
			// The six abooka_select_ ids share their suffixes with the six InnR.array fields,
			// css_option through theme_mode; each suffix appears in both classes.
			abooka_select_css_option = 0;
			abooka_select_page_effect = 0;
			abooka_select_screen_orientation = 0;
			abooka_select_text_line_size = 0;
			abooka_select_text_size = 0;
			abooka_select_theme_mode = 0;
			// From here on every name starts with abookalib_, except imageViewer at the end.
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
			// The layer_ ids match the InnR.layout layer_epubview_ names by suffix, except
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
			// The three selection_colorN_btn fields are numbered 1 to 3. The number is part of the
			// name only; no code indexes them.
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
			abookalib_toolbar_seekbar_pos_textlayer = 0;
			abookalib_toolbar_setting_btn = 0;
			abookalib_toolbar_sound_stop_layer = 0;
			abookalib_toolbar_title_text = 0;
			abookalib_videoview = 0;
			abookalib_webview_loading_layout = 0;
			// Zeroed last; this is the only field in the group with neither prefix.
			imageViewer = 0;
		}

		/**
		 * Field declarations follow the same order as the assignments above, one to one.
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

	/**
	 * Groups nineteen int fields. Seven of them pair by suffix with fields in the id group, as the
	 * comments on both sides state.
	 */
	public static class layout {
		final InnR parent;
	
		/**
		 * Zeroes all nineteen fields after storing parent. No field depends on another, so the
		 * assignment order has no effect.
		 */
		public layout(InnR parent) {
			this.parent = parent;
		
			// The activity_ fields come in three (epubviewer, image, video), and the dialog_
			// fields in four, one of them named dialog_init_loading.
			abookalib_activity_epubviewer = 0;
			abookalib_activity_image = 0;
			abookalib_activity_video = 0;
			abookalib_context_menu_toc = 0;
			abookalib_dialog_epubviewer_highlight = 0;
			abookalib_dialog_epubviewer_setting = 0;
			abookalib_dialog_init_loading = 0;
			// The seven layer_epubview_ layouts pair by suffix with the layer_ ids in InnR.id, which
			// also has context_menu.
			abookalib_layer_epubview_bookmark = 0;
			abookalib_layer_epubview_loading = 0;
			abookalib_layer_epubview_memo = 0;
			abookalib_layer_epubview_menu = 0;
			abookalib_layer_epubview_search = 0;
			abookalib_layer_epubview_toc = 0;
			abookalib_layer_epubview_view = 0;
			abookalib_layout_epubviewer_view = 0;
			// The four list_ names (bookmark, memo, search, toc) each share a suffix with an id
			// field ending in _list: bookmark_list, memo_list, search_list and toc_list.
			abookalib_list_bookmark = 0;
			abookalib_list_memo = 0;
			abookalib_list_search = 0;
			abookalib_list_toc = 0;
		}
	
		public int abookalib_activity_epubviewer;
		public int abookalib_activity_image;
		public int abookalib_activity_video;
		public int abookalib_context_menu_toc;
		public int abookalib_dialog_epubviewer_highlight;
		public int abookalib_dialog_epubviewer_setting;
		public int abookalib_dialog_init_loading;
		public int abookalib_layer_epubview_bookmark;
		public int abookalib_layer_epubview_loading;
		public int abookalib_layer_epubview_memo;
		public int abookalib_layer_epubview_menu;
		public int abookalib_layer_epubview_search;
		public int abookalib_layer_epubview_toc;
		public int abookalib_layer_epubview_view;
		public int abookalib_layout_epubviewer_view;
		public int abookalib_list_bookmark;
		public int abookalib_list_memo;
		public int abookalib_list_search;
		public int abookalib_list_toc;
	}

	/**
	 * The smallest groups, this one and style, hold three fields each.
	 */
	public static class raw {
		final InnR parent;
	
		/**
		 * Sets innepub, template and templatejs to 0. Outside code must assign them before their
		 * values mean anything different from one another.
		 */
		public raw(InnR parent) {
			this.parent = parent;
		
			innepub = 0;
			template = 0;
			templatejs = 0;
		}
	
		public int innepub;
		public int template;
		public int templatejs;
	}

	/**
	 * Groups forty-one int fields. Their names sort into families by the word after abookalib_:
	 * common, error, loading_text, menu, search, setting, static, toc and view.
	 */
	public static class string {
		final InnR parent;
	
		/**
		 * Stores parent, then writes 0 into each of the forty-one fields. Together with the other
		 * groups' constructors, this means every int reachable from a fresh InnR is 0.
		 */
		public string(InnR parent) {
			this.parent = parent;
		
			abookalib_common_confirm_cancel = 0;
			abookalib_common_confirm_ok = 0;
			// The five error_ fields are distinct names, but they start with the same value as
			// every other field until assigned.
			abookalib_error_init_fail = 0;
			abookalib_error_init_invalid_param = 0;
			abookalib_error_not_support_search = 0;
			abookalib_error_sound_stop_fail = 0;
			abookalib_error_video_start_fail = 0;
			abookalib_loading_text_get_epub_info = 0;
			abookalib_loading_text_get_file_load = 0;
			abookalib_loading_text_init = 0;
			abookalib_menu_page_move = 0;
			abookalib_search_fail = 0;
			abookalib_search_move_fail = 0;
			abookalib_search_ok = 0;
			abookalib_search_text_need_more = 0;
			abookalib_setting_fontsize_alert_msg = 0;
			abookalib_static_bookmark = 0;
			abookalib_static_memo_highlight = 0;
			abookalib_static_more = 0;
			abookalib_static_search = 0;
			abookalib_static_selected_del = 0;
			abookalib_static_setting = 0;
			// The static_setting_ names line up only partly with the InnR.array fields: css_option,
			// page_effect and theme_mode match, while display_mode, font and line_height have no field
			// of the same suffix.
			abookalib_static_setting_css_option = 0;
			abookalib_static_setting_display_mode = 0;
			abookalib_static_setting_font = 0;
			abookalib_static_setting_line_height = 0;
			abookalib_static_setting_page_effect = 0;
			abookalib_static_setting_theme_mode = 0;
			abookalib_static_toc = 0;
			abookalib_toc_file_not_found = 0;
			abookalib_toc_move_fail = 0;
			abookalib_view_bookmark_del_fail = 0;
			abookalib_view_bookmark_fail = 0;
			abookalib_view_bookmark_not_able = 0;
			// The ten view_ fields are the last family in the group. They are zeroed in the same
			// alphabetical order in which they are declared.
			abookalib_view_calc_page_number = 0;
			abookalib_view_file_not_found = 0;
			abookalib_view_link_move_fail = 0;
			abookalib_view_memo_del_fail = 0;
			abookalib_view_sound_start = 0;
			abookalib_view_sound_stop = 0;
			abookalib_view_video_stop = 0;
		}
	
		/**
		 * Public and non-final like every other group's fields; reads and writes have no
		 * synchronisation, so sharing one InnR across threads gives no ordering guarantee between
		 * them.
		 */
		public int abookalib_common_confirm_cancel;
		public int abookalib_common_confirm_ok;
		public int abookalib_error_init_fail;
		public int abookalib_error_init_invalid_param;
		public int abookalib_error_not_support_search;
		public int abookalib_error_sound_stop_fail;
		public int abookalib_error_video_start_fail;
		public int abookalib_loading_text_get_epub_info;
		public int abookalib_loading_text_get_file_load;
		public int abookalib_loading_text_init;
		public int abookalib_menu_page_move;
		public int abookalib_search_fail;
		public int abookalib_search_move_fail;
		public int abookalib_search_ok;
		public int abookalib_search_text_need_more;
		public int abookalib_setting_fontsize_alert_msg;
		public int abookalib_static_bookmark;
		public int abookalib_static_memo_highlight;
		public int abookalib_static_more;
		public int abookalib_static_search;
		public int abookalib_static_selected_del;
		public int abookalib_static_setting;
		public int abookalib_static_setting_css_option;
		public int abookalib_static_setting_display_mode;
		public int abookalib_static_setting_font;
		public int abookalib_static_setting_line_height;
		public int abookalib_static_setting_page_effect;
		public int abookalib_static_setting_theme_mode;
		public int abookalib_static_toc;
		public int abookalib_toc_file_not_found;
		public int abookalib_toc_move_fail;
		public int abookalib_view_bookmark_del_fail;
		public int abookalib_view_bookmark_fail;
		public int abookalib_view_bookmark_not_able;
		public int abookalib_view_calc_page_number;
		public int abookalib_view_file_not_found;
		public int abookalib_view_link_move_fail;
		public int abookalib_view_memo_del_fail;
		public int abookalib_view_sound_start;
		public int abookalib_view_sound_stop;
		public int abookalib_view_video_stop;
	}

	/**
	 * Holds the last three fields, all named abookalib_dialog_. Like every group, it is built once
	 * by the InnR constructor and keeps that InnR as its parent.
	 */
	public static class style {
		final InnR parent;
	
		/**
		 * Ends the InnR construction chain. Once this returns, the InnR constructor has finished,
		 * and all eight groups are in place with every field at 0.
		 */
		public style(InnR parent) {
			this.parent = parent;
			abookalib_dialog_contentarea = 0;
			abookalib_dialog_trans = 0;
			abookalib_dialog_trans_black = 0;
		}
	
		/**
		 * These three fields complete the set: across the eight groups there are two hundred
		 * fifty-nine int fields, all public.
		 */
		public int abookalib_dialog_contentarea;
		public int abookalib_dialog_trans;
		public int abookalib_dialog_trans_black;
	}
}
