/*
 * Copies this app's resource values into the slots of the library base class InnR, one plain
 * assignment per slot, all inside the no-argument constructor. Nothing is filled in until an
 * AbookaResource is constructed, so a slot read before then still holds what InnR set up. No
 * assignment reads another slot, so their order carries no meaning. The lines are grouped by the
 * InnR member they write to (array, color, drawable, id, layout, raw, string, style), and each
 * group is sorted by name, which makes a missing or duplicate entry easy to spot.
 */
package com.welvador.abooka.abookalib;

import com.welvador.abooka.R;
import com.welvador.abookalib.InnR;

/**
 * Binds the resource slots declared by InnR to this application's generated resource values. Each
 * slot takes the value of the same-named field in com.welvador.abooka.R. Any slot not assigned here
 * keeps whatever value InnR gives it, so a resource the library needs must get a line in this
 * constructor.
 */
public class AbookaResource extends InnR{


	/**
	 * All binding work lives in this one constructor, with no other methods or fields. The
	 * object's only job is the side effect of the assignments below. Each slot gets its value once
	 * per construction; building a second instance repeats the same writes with the same values.
	 */
	public AbookaResource() {
		// Java would insert this call anyway. Keeping it explicit shows that InnR's own
		// initialization finishes before any slot here is written, so nothing InnR sets during
		// construction can overwrite these values.
		super();

		// Both sides of each line must name an existing field, or the file will not compile.
		// Renaming or deleting a resource on either side therefore breaks the build here rather
		// than failing quietly at runtime. These six array names match, suffix for suffix, the six
		// abooka_select_* names in the id group further down.
		array.abookalib_css_option = R.array.abookalib_css_option;
		array.abookalib_page_effect = R.array.abookalib_page_effect;
		array.abookalib_screen_orientation = R.array.abookalib_screen_orientation;
		array.abookalib_text_line_size = R.array.abookalib_text_line_size;
		array.abookalib_text_size = R.array.abookalib_text_size;
		array.abookalib_theme_mode = R.array.abookalib_theme_mode;

		// Colors are sorted by name rather than by hue. To add a color, a same-named field must
		// exist on both sides. Otherwise the library side keeps InnR's value for that slot.
		color.black = R.color.black;
		color.blue = R.color.blue;
		color.brown = R.color.brown;
		color.cyan = R.color.cyan;
		color.darkblue = R.color.darkblue;
		color.fuchsia = R.color.fuchsia;
		color.green = R.color.green;
		color.grey = R.color.grey;
		color.lightblue = R.color.lightblue;
		color.lime = R.color.lime;
		color.maroon = R.color.maroon;
		color.olive = R.color.olive;
		color.orange = R.color.orange;
		color.purple = R.color.purple;
		color.red = R.color.red;
		color.silver = R.color.silver;
		color.white = R.color.white;
		color.yellow = R.color.yellow;
		// Drawables make up the largest group. Entries that belong together share a name stem,
		// such as abookalib_reading_toolbar_* or abookalib_toc_*, and alphabetical order keeps
		// each stem together.
		drawable.abookalib_context_menu_bg = R.drawable.abookalib_context_menu_bg;
		drawable.abookalib_highlight_textbox_input_style = R.drawable.abookalib_highlight_textbox_input_style;
		drawable.abookalib_paging_seekbar_bg = R.drawable.abookalib_paging_seekbar_bg;
		drawable.abookalib_progressbar_style = R.drawable.abookalib_progressbar_style;
		// The reading_* background drawables come in sets of five per colour word: bg_bottom,
		// bg_left, bg_right, bg_top and bookmark. Black, blue, pink, sepia and white each have a
		// full set here. A new colour word therefore needs all five lines, or the missing slots
		// keep InnR's values.
		drawable.abookalib_reading_black_bg_bottom = R.drawable.abookalib_reading_black_bg_bottom;
		drawable.abookalib_reading_black_bg_left = R.drawable.abookalib_reading_black_bg_left;
		drawable.abookalib_reading_black_bg_right = R.drawable.abookalib_reading_black_bg_right;
		drawable.abookalib_reading_black_bg_top = R.drawable.abookalib_reading_black_bg_top;
		drawable.abookalib_reading_black_bookmark = R.drawable.abookalib_reading_black_bookmark;
		drawable.abookalib_reading_blue_bg_bottom = R.drawable.abookalib_reading_blue_bg_bottom;
		drawable.abookalib_reading_blue_bg_left = R.drawable.abookalib_reading_blue_bg_left;
		drawable.abookalib_reading_blue_bg_right = R.drawable.abookalib_reading_blue_bg_right;
		drawable.abookalib_reading_blue_bg_top = R.drawable.abookalib_reading_blue_bg_top;
		drawable.abookalib_reading_blue_bookmark = R.drawable.abookalib_reading_blue_bookmark;
		// The memo drawables are a background plus five buttons: close, del, modify, move and
		// save. All six share the abookalib_reading_memo_ stem, so they sort together.
		drawable.abookalib_reading_memo_bg = R.drawable.abookalib_reading_memo_bg;
		drawable.abookalib_reading_memo_btn_close = R.drawable.abookalib_reading_memo_btn_close;
		drawable.abookalib_reading_memo_btn_del = R.drawable.abookalib_reading_memo_btn_del;
		drawable.abookalib_reading_memo_btn_modify = R.drawable.abookalib_reading_memo_btn_modify;
		drawable.abookalib_reading_memo_btn_move = R.drawable.abookalib_reading_memo_btn_move;
		drawable.abookalib_reading_memo_btn_save = R.drawable.abookalib_reading_memo_btn_save;
		drawable.abookalib_reading_pink_bg_bottom = R.drawable.abookalib_reading_pink_bg_bottom;
		drawable.abookalib_reading_pink_bg_left = R.drawable.abookalib_reading_pink_bg_left;
		drawable.abookalib_reading_pink_bg_right = R.drawable.abookalib_reading_pink_bg_right;
		drawable.abookalib_reading_pink_bg_top = R.drawable.abookalib_reading_pink_bg_top;
		drawable.abookalib_reading_pink_bookmark = R.drawable.abookalib_reading_pink_bookmark;
		// The select icons are a start/end pair, and the select menu has a background plus six
		// entries. Keep the pair complete when changing either one.
		drawable.abookalib_reading_select_icon_end = R.drawable.abookalib_reading_select_icon_end;
		drawable.abookalib_reading_select_icon_start = R.drawable.abookalib_reading_select_icon_start;
		drawable.abookalib_reading_select_menu_bg = R.drawable.abookalib_reading_select_menu_bg;
		drawable.abookalib_reading_select_menu_blue = R.drawable.abookalib_reading_select_menu_blue;
		drawable.abookalib_reading_select_menu_del = R.drawable.abookalib_reading_select_menu_del;
		drawable.abookalib_reading_select_menu_memo = R.drawable.abookalib_reading_select_menu_memo;
		drawable.abookalib_reading_select_menu_red = R.drawable.abookalib_reading_select_menu_red;
		drawable.abookalib_reading_select_menu_search = R.drawable.abookalib_reading_select_menu_search;
		drawable.abookalib_reading_select_menu_yel = R.drawable.abookalib_reading_select_menu_yel;
		drawable.abookalib_reading_sepia_bg_bottom = R.drawable.abookalib_reading_sepia_bg_bottom;
		drawable.abookalib_reading_sepia_bg_left = R.drawable.abookalib_reading_sepia_bg_left;
		drawable.abookalib_reading_sepia_bg_right = R.drawable.abookalib_reading_sepia_bg_right;
		drawable.abookalib_reading_sepia_bg_top = R.drawable.abookalib_reading_sepia_bg_top;
		drawable.abookalib_reading_sepia_bookmark = R.drawable.abookalib_reading_sepia_bookmark;
		// The reading_toolbar_* drawables sort between sepia and white only because of their names
		// ("select" < "sepia" < "toolbar" < "white"). Placement here shows nothing about use.
		drawable.abookalib_reading_toolbar_bookmark = R.drawable.abookalib_reading_toolbar_bookmark;
		drawable.abookalib_reading_toolbar_controller = R.drawable.abookalib_reading_toolbar_controller;
		drawable.abookalib_reading_toolbar_divline = R.drawable.abookalib_reading_toolbar_divline;
		drawable.abookalib_reading_toolbar_edit = R.drawable.abookalib_reading_toolbar_edit;
		drawable.abookalib_reading_toolbar_menu = R.drawable.abookalib_reading_toolbar_menu;
		drawable.abookalib_reading_toolbar_prev = R.drawable.abookalib_reading_toolbar_prev;
		drawable.abookalib_reading_toolbar_search = R.drawable.abookalib_reading_toolbar_search;
		drawable.abookalib_reading_toolbar_set = R.drawable.abookalib_reading_toolbar_set;
		drawable.abookalib_reading_toolbar_stop = R.drawable.abookalib_reading_toolbar_stop;
		drawable.abookalib_reading_white_bg_bottom = R.drawable.abookalib_reading_white_bg_bottom;
		drawable.abookalib_reading_white_bg_left = R.drawable.abookalib_reading_white_bg_left;
		drawable.abookalib_reading_white_bg_right = R.drawable.abookalib_reading_white_bg_right;
		drawable.abookalib_reading_white_bg_top = R.drawable.abookalib_reading_white_bg_top;
		drawable.abookalib_reading_white_bookmark = R.drawable.abookalib_reading_white_bookmark;
		// The setting and toc drawables come next. toc_checkbox and toc_checkbox_on are two
		// separate slots, so replacing one does not change the other.
		drawable.abookalib_setting_line_bg = R.drawable.abookalib_setting_line_bg;
		drawable.abookalib_toc_checkbox = R.drawable.abookalib_toc_checkbox;
		drawable.abookalib_toc_checkbox_on = R.drawable.abookalib_toc_checkbox_on;
		drawable.abookalib_toc_divline = R.drawable.abookalib_toc_divline;
		drawable.abookalib_toc_icon = R.drawable.abookalib_toc_icon;
		drawable.abookalib_toc_list_bg = R.drawable.abookalib_toc_list_bg;
		drawable.abookalib_toc_memo = R.drawable.abookalib_toc_memo;
		drawable.abookalib_toc_menu_bg = R.drawable.abookalib_toc_menu_bg;
		drawable.abookalib_video_poster = R.drawable.abookalib_video_poster;
		// ic_launcher carries no abookalib_ prefix. The same bare name is used on both sides, so
		// it has to stay exactly as written to keep compiling.
		drawable.ic_launcher = R.drawable.ic_launcher;
		// The first entries in this group start with abooka_ instead of abookalib_. The underscore
		// sorts before the letter l, which is why they come first. Each line uses the identical
		// name on both sides, so this prefix must not be harmonised on one side alone.
		id.abooka_checkbox_none = R.id.abooka_checkbox_none;
		id.abooka_checkbox_off = R.id.abooka_checkbox_off;
		id.abooka_checkbox_on = R.id.abooka_checkbox_on;
		id.abooka_context_item_bookmark = R.id.abooka_context_item_bookmark;
		id.abooka_context_item_memo = R.id.abooka_context_item_memo;
		id.abooka_context_item_search = R.id.abooka_context_item_search;
		id.abooka_context_item_toc = R.id.abooka_context_item_toc;
		id.abooka_context_menu = R.id.abooka_context_menu;
		id.abooka_memo_icon = R.id.abooka_memo_icon;
		id.abooka_root_layer = R.id.abooka_root_layer;
		// These six abooka_select_* entries pair by suffix with the six arrays at the top of the
		// constructor: css_option, page_effect, screen_orientation, text_line_size, text_size and
		// theme_mode. Adding a seventh option means adding to both places.
		id.abooka_select_css_option = R.id.abooka_select_css_option;
		id.abooka_select_page_effect = R.id.abooka_select_page_effect;
		id.abooka_select_screen_orientation = R.id.abooka_select_screen_orientation;
		id.abooka_select_text_line_size = R.id.abooka_select_text_line_size;
		id.abooka_select_text_size = R.id.abooka_select_text_size;
		id.abooka_select_theme_mode = R.id.abooka_select_theme_mode;
		// From here on, the group uses the abookalib_ prefix. Related entries share a stem
		// (animation_, center_, go_, layer_, search_, selection_, toolbar_), and name order keeps
		// each stem together.
		id.abookalib_animation_image = R.id.abookalib_animation_image;
		id.abookalib_animation_sublayer = R.id.abookalib_animation_sublayer;
		id.abookalib_animation_wait_layer = R.id.abookalib_animation_wait_layer;
		id.abookalib_background_image = R.id.abookalib_background_image;
		id.abookalib_background_layout = R.id.abookalib_background_layout;
		id.abookalib_bg_left_layout = R.id.abookalib_bg_left_layout;
		id.abookalib_bookmark_img = R.id.abookalib_bookmark_img;
		id.abookalib_bookmark_list = R.id.abookalib_bookmark_list;
		id.abookalib_center_bottom_bg_layout = R.id.abookalib_center_bottom_bg_layout;
		id.abookalib_center_bottom_layout = R.id.abookalib_center_bottom_layout;
		id.abookalib_center_layout = R.id.abookalib_center_layout;
		id.abookalib_center_middle_webview = R.id.abookalib_center_middle_webview;
		id.abookalib_center_middle_webview_layout = R.id.abookalib_center_middle_webview_layout;
		id.abookalib_center_top_layout = R.id.abookalib_center_top_layout;
		id.abookalib_close_btn = R.id.abookalib_close_btn;
		id.abookalib_date_text = R.id.abookalib_date_text;
		id.abookalib_del_btn = R.id.abookalib_del_btn;
		// There are three numbered epubview sublayers plus bg and search variants. A digit sorts
		// before an underscore, so epubview1 to epubview3 come ahead of epubview_bg.
		id.abookalib_epubview1_sublayer = R.id.abookalib_epubview1_sublayer;
		id.abookalib_epubview2_sublayer = R.id.abookalib_epubview2_sublayer;
		id.abookalib_epubview3_sublayer = R.id.abookalib_epubview3_sublayer;
		id.abookalib_epubview_bg_sublayer = R.id.abookalib_epubview_bg_sublayer;
		id.abookalib_epubview_search_sublayer = R.id.abookalib_epubview_search_sublayer;
		id.abookalib_go_bookmark_btn = R.id.abookalib_go_bookmark_btn;
		id.abookalib_go_bookmark_text = R.id.abookalib_go_bookmark_text;
		id.abookalib_go_memo_btn = R.id.abookalib_go_memo_btn;
		id.abookalib_go_memo_text = R.id.abookalib_go_memo_text;
		id.abookalib_go_toc_btn = R.id.abookalib_go_toc_btn;
		id.abookalib_go_toc_text = R.id.abookalib_go_toc_text;
		// The eight layer_* entries are bookmark, context_menu, loading, memo, menu, search, toc
		// and view. Seven of them share a suffix with one of the eight
		// layout.abookalib_layer_epubview_* entries further down; context_menu has no such
		// partner.
		id.abookalib_layer_bookmark = R.id.abookalib_layer_bookmark;
		id.abookalib_layer_context_menu = R.id.abookalib_layer_context_menu;
		id.abookalib_layer_loading = R.id.abookalib_layer_loading;
		id.abookalib_layer_memo = R.id.abookalib_layer_memo;
		id.abookalib_layer_menu = R.id.abookalib_layer_menu;
		id.abookalib_layer_search = R.id.abookalib_layer_search;
		id.abookalib_layer_toc = R.id.abookalib_layer_toc;
		id.abookalib_layer_view = R.id.abookalib_layer_view;
		id.abookalib_memo_list = R.id.abookalib_memo_list;
		id.abookalib_memo_move_btn = R.id.abookalib_memo_move_btn;
		id.abookalib_memo_move_layer = R.id.abookalib_memo_move_layer;
		id.abookalib_memo_text = R.id.abookalib_memo_text;
		id.abookalib_mod_btn = R.id.abookalib_mod_btn;
		id.abookalib_msg_edit = R.id.abookalib_msg_edit;
		// Note that progress_layout and progress_text sort before progressbar, because an
		// underscore sorts before the letter b.
		id.abookalib_pagecount_text = R.id.abookalib_pagecount_text;
		id.abookalib_progress_layout = R.id.abookalib_progress_layout;
		id.abookalib_progress_text = R.id.abookalib_progress_text;
		id.abookalib_progressbar = R.id.abookalib_progressbar;
		id.abookalib_reg_btn = R.id.abookalib_reg_btn;
		id.abookalib_right_bg_layout = R.id.abookalib_right_bg_layout;
		id.abookalib_root_layout = R.id.abookalib_root_layout;
		id.abookalib_save_btn = R.id.abookalib_save_btn;
		id.abookalib_search_btn = R.id.abookalib_search_btn;
		id.abookalib_search_list = R.id.abookalib_search_list;
		id.abookalib_search_loading_layer = R.id.abookalib_search_loading_layer;
		id.abookalib_search_more_btn = R.id.abookalib_search_more_btn;
		id.abookalib_search_text = R.id.abookalib_search_text;
		id.abookalib_selected_text = R.id.abookalib_selected_text;
		// The three numbered selection_color buttons run 1 to 3. Adding a fourth needs a new field
		// on both sides, like every other entry.
		id.abookalib_selection_color1_btn = R.id.abookalib_selection_color1_btn;
		id.abookalib_selection_color2_btn = R.id.abookalib_selection_color2_btn;
		id.abookalib_selection_color3_btn = R.id.abookalib_selection_color3_btn;
		id.abookalib_selection_del_btn = R.id.abookalib_selection_del_btn;
		id.abookalib_selection_end_image = R.id.abookalib_selection_end_image;
		id.abookalib_selection_memo_btn = R.id.abookalib_selection_memo_btn;
		id.abookalib_selection_menu_layout = R.id.abookalib_selection_menu_layout;
		id.abookalib_selection_search_btn = R.id.abookalib_selection_search_btn;
		id.abookalib_selection_start_image = R.id.abookalib_selection_start_image;
		id.abookalib_title_text = R.id.abookalib_title_text;
		id.abookalib_toc_list = R.id.abookalib_toc_list;
		// The toolbar_* entries cover buttons, layers, the seekbar with its msg and pos
		// sub-entries, and text. There are twenty in all, ending at toolbar_title_text.
		id.abookalib_toolbar_bookmark_btn = R.id.abookalib_toolbar_bookmark_btn;
		id.abookalib_toolbar_close_btn = R.id.abookalib_toolbar_close_btn;
		id.abookalib_toolbar_content_layer = R.id.abookalib_toolbar_content_layer;
		id.abookalib_toolbar_edit_btn = R.id.abookalib_toolbar_edit_btn;
		id.abookalib_toolbar_edit_cancel_btn = R.id.abookalib_toolbar_edit_cancel_btn;
		id.abookalib_toolbar_edit_checkbox_toggle_btn = R.id.abookalib_toolbar_edit_checkbox_toggle_btn;
		id.abookalib_toolbar_edit_layer = R.id.abookalib_toolbar_edit_layer;
		id.abookalib_toolbar_edit_remove_btn = R.id.abookalib_toolbar_edit_remove_btn;
		id.abookalib_toolbar_menu_btn = R.id.abookalib_toolbar_menu_btn;
		id.abookalib_toolbar_seekbar = R.id.abookalib_toolbar_seekbar;
		id.abookalib_toolbar_seekbar_layer = R.id.abookalib_toolbar_seekbar_layer;
		id.abookalib_toolbar_seekbar_msg_layer = R.id.abookalib_toolbar_seekbar_msg_layer;
		id.abookalib_toolbar_seekbar_msg_text = R.id.abookalib_toolbar_seekbar_msg_text;
		id.abookalib_toolbar_seekbar_pos_layer = R.id.abookalib_toolbar_seekbar_pos_layer;
		id.abookalib_toolbar_seekbar_pos_text = R.id.abookalib_toolbar_seekbar_pos_text;
		id.abookalib_toolbar_seekbar_pos_textbox = R.id.abookalib_toolbar_seekbar_pos_textbox;
		id.abookalib_toolbar_seekbar_pos_textlayer = R.id.abookalib_toolbar_seekbar_pos_textlayer;
		id.abookalib_toolbar_setting_btn = R.id.abookalib_toolbar_setting_btn;
		id.abookalib_toolbar_sound_stop_layer = R.id.abookalib_toolbar_sound_stop_layer;
		id.abookalib_toolbar_title_text = R.id.abookalib_toolbar_title_text;
		id.abookalib_videoview = R.id.abookalib_videoview;
		id.abookalib_webview_loading_layout = R.id.abookalib_webview_loading_layout;
		// imageViewer is the only mixed-case name in this group. Its exact spelling is fixed by
		// both sides, so it sorts last here.
		id.imageViewer = R.id.imageViewer;
		// The layouts split into activity_, context_menu_, dialog_, layer_epubview_, layout_ and
		// list_ stems. The layer_epubview_ set matches the layer_ suffixes noted above.
		layout.abookalib_activity_epubviewer = R.layout.abookalib_activity_epubviewer;
		layout.abookalib_activity_image = R.layout.abookalib_activity_image;
		layout.abookalib_activity_video = R.layout.abookalib_activity_video;
		layout.abookalib_context_menu_toc = R.layout.abookalib_context_menu_toc;
		layout.abookalib_dialog_epubviewer_highlight = R.layout.abookalib_dialog_epubviewer_highlight;
		layout.abookalib_dialog_epubviewer_setting = R.layout.abookalib_dialog_epubviewer_setting;
		layout.abookalib_dialog_init_loading = R.layout.abookalib_dialog_init_loading;
		layout.abookalib_layer_epubview_bookmark = R.layout.abookalib_layer_epubview_bookmark;
		layout.abookalib_layer_epubview_loading = R.layout.abookalib_layer_epubview_loading;
		layout.abookalib_layer_epubview_memo = R.layout.abookalib_layer_epubview_memo;
		layout.abookalib_layer_epubview_menu = R.layout.abookalib_layer_epubview_menu;
		layout.abookalib_layer_epubview_search = R.layout.abookalib_layer_epubview_search;
		layout.abookalib_layer_epubview_toc = R.layout.abookalib_layer_epubview_toc;
		layout.abookalib_layer_epubview_view = R.layout.abookalib_layer_epubview_view;
		// layout_epubviewer_view is separate from layer_epubview_view. Each is a distinct slot
		// with its own value, despite the similar names.
		layout.abookalib_layout_epubviewer_view = R.layout.abookalib_layout_epubviewer_view;
		layout.abookalib_list_bookmark = R.layout.abookalib_list_bookmark;
		layout.abookalib_list_memo = R.layout.abookalib_list_memo;
		layout.abookalib_list_search = R.layout.abookalib_list_search;
		layout.abookalib_list_toc = R.layout.abookalib_list_toc;
		// There are three raw entries: innepub, template and templatejs. Each is bound the same
		// way as the other groups, by copying the same-named field.
		raw.innepub = R.raw.innepub;
		raw.template = R.raw.template;
		raw.templatejs = R.raw.templatejs;
		// The strings group has the most varied stems: common_, error_, loading_text_, menu_,
		// search_, setting_, static_, toc_ and view_. Entries stay together by stem because of
		// name order.
		string.abookalib_common_confirm_cancel = R.string.abookalib_common_confirm_cancel;
		string.abookalib_common_confirm_ok = R.string.abookalib_common_confirm_ok;
		// The error_* strings come as a run of five: two for init, then search support, sound stop
		// and video start.
		string.abookalib_error_init_fail = R.string.abookalib_error_init_fail;
		string.abookalib_error_init_invalid_param = R.string.abookalib_error_init_invalid_param;
		string.abookalib_error_not_support_search = R.string.abookalib_error_not_support_search;
		string.abookalib_error_sound_stop_fail = R.string.abookalib_error_sound_stop_fail;
		string.abookalib_error_video_start_fail = R.string.abookalib_error_video_start_fail;
		// The three loading_text_ strings are get_epub_info, get_file_load and init, kept in name
		// order rather than any sequence of use.
		string.abookalib_loading_text_get_epub_info = R.string.abookalib_loading_text_get_epub_info;
		string.abookalib_loading_text_get_file_load = R.string.abookalib_loading_text_get_file_load;
		string.abookalib_loading_text_init = R.string.abookalib_loading_text_init;
		string.abookalib_menu_page_move = R.string.abookalib_menu_page_move;
		string.abookalib_search_fail = R.string.abookalib_search_fail;
		string.abookalib_search_move_fail = R.string.abookalib_search_move_fail;
		string.abookalib_search_ok = R.string.abookalib_search_ok;
		string.abookalib_search_text_need_more = R.string.abookalib_search_text_need_more;
		string.abookalib_setting_fontsize_alert_msg = R.string.abookalib_setting_fontsize_alert_msg;
		// The static_ strings include a static_setting entry plus six static_setting_* variants.
		// The six names listed here do not match the six array names one for one: display_mode,
		// font and line_height appear here, while screen_orientation, text_line_size and text_size
		// do not.
		string.abookalib_static_bookmark = R.string.abookalib_static_bookmark;
		string.abookalib_static_memo_highlight = R.string.abookalib_static_memo_highlight;
		string.abookalib_static_more = R.string.abookalib_static_more;
		string.abookalib_static_search = R.string.abookalib_static_search;
		string.abookalib_static_selected_del = R.string.abookalib_static_selected_del;
		string.abookalib_static_setting = R.string.abookalib_static_setting;
		string.abookalib_static_setting_css_option = R.string.abookalib_static_setting_css_option;
		string.abookalib_static_setting_display_mode = R.string.abookalib_static_setting_display_mode;
		string.abookalib_static_setting_font = R.string.abookalib_static_setting_font;
		string.abookalib_static_setting_line_height = R.string.abookalib_static_setting_line_height;
		string.abookalib_static_setting_page_effect = R.string.abookalib_static_setting_page_effect;
		string.abookalib_static_setting_theme_mode = R.string.abookalib_static_setting_theme_mode;
		string.abookalib_static_toc = R.string.abookalib_static_toc;
		string.abookalib_toc_file_not_found = R.string.abookalib_toc_file_not_found;
		string.abookalib_toc_move_fail = R.string.abookalib_toc_move_fail;
		// In view_bookmark_del_fail and view_bookmark_fail, del sorts before fail. Both are
		// separate slots, and removing one leaves the other bound.
		string.abookalib_view_bookmark_del_fail = R.string.abookalib_view_bookmark_del_fail;
		string.abookalib_view_bookmark_fail = R.string.abookalib_view_bookmark_fail;
		string.abookalib_view_bookmark_not_able = R.string.abookalib_view_bookmark_not_able;
		string.abookalib_view_calc_page_number = R.string.abookalib_view_calc_page_number;
		string.abookalib_view_file_not_found = R.string.abookalib_view_file_not_found;
		string.abookalib_view_link_move_fail = R.string.abookalib_view_link_move_fail;
		string.abookalib_view_memo_del_fail = R.string.abookalib_view_memo_del_fail;
		string.abookalib_view_sound_start = R.string.abookalib_view_sound_start;
		string.abookalib_view_sound_stop = R.string.abookalib_view_sound_stop;
		string.abookalib_view_video_stop = R.string.abookalib_view_video_stop;
		// Three styles finish the constructor: dialog_contentarea, dialog_trans and
		// dialog_trans_black. After this line every slot named above holds the value of the
		// same-named field in com.welvador.abooka.R.
		style.abookalib_dialog_contentarea = R.style.abookalib_dialog_contentarea;
		style.abookalib_dialog_trans = R.style.abookalib_dialog_trans;
		style.abookalib_dialog_trans_black = R.style.abookalib_dialog_trans_black;
	}

}
