package com.welvador.abookalib;

public class InnR$string {
	final InnR parent;
	
	/**
	 * String ids start at 0 and stay there unless code outside the constructor writes them, so a
	 * lookup made before that sees 0 for every message.
	 */
	public InnR$string(InnR parent) {
		this.parent = parent;
		
		abookalib_common_confirm_cancel = 0;
		abookalib_common_confirm_ok = 0;
		// error_ names cover init, search support, sound stop and video start failures; other
		// failure messages carry a _fail suffix instead, so a search for error_ alone misses them.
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
		// The static_setting_ names line up only partly with the InnR$array fields: css_option,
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
		abookalib_view_calc_page_number = 0;
		abookalib_view_file_not_found = 0;
		abookalib_view_link_move_fail = 0;
		abookalib_view_memo_del_fail = 0;
		abookalib_view_sound_start = 0;
		abookalib_view_sound_stop = 0;
		abookalib_view_video_stop = 0;
	}
	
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
