package com.welvador.abookalib;

public class InnR$layout {
	final InnR parent;
	
	/**
	 * Layout ids start at 0 like every other group; the parent link is set first and never
	 * changes, as the field is final.
	 */
	public InnR$layout(InnR parent) {
		this.parent = parent;
		
		abookalib_activity_epubviewer = 0;
		abookalib_activity_image = 0;
		abookalib_activity_video = 0;
		abookalib_context_menu_toc = 0;
		abookalib_dialog_epubviewer_highlight = 0;
		abookalib_dialog_epubviewer_setting = 0;
		abookalib_dialog_init_loading = 0;
		// The seven layer_epubview_ layouts pair by suffix with the layer_ ids in InnR$id, which
		// also has context_menu.
		abookalib_layer_epubview_bookmark = 0;
		abookalib_layer_epubview_loading = 0;
		abookalib_layer_epubview_memo = 0;
		abookalib_layer_epubview_menu = 0;
		abookalib_layer_epubview_search = 0;
		abookalib_layer_epubview_toc = 0;
		abookalib_layer_epubview_view = 0;
		abookalib_layout_epubviewer_view = 0;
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
