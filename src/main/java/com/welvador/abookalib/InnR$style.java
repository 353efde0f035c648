package com.welvador.abookalib;

public class InnR$style {
	final InnR parent;
	
	/**
	 * Three style ids, each 0 unless assigned after construction.
	 */
	public InnR$style(InnR parent) {
		this.parent = parent;
		abookalib_dialog_contentarea = 0;
		abookalib_dialog_trans = 0;
		abookalib_dialog_trans_black = 0;
	}
	
	public int abookalib_dialog_contentarea;
	public int abookalib_dialog_trans;
	public int abookalib_dialog_trans_black;
}
