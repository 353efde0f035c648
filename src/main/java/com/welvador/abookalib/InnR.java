package com.welvador.abookalib;

/**
 * Groups are built in field order, each given this InnR while it is still under construction.
 */
public class InnR {
	public InnR$array array;
	public InnR$color color;
	public InnR$drawable drawable;
	public InnR$id id;
	public InnR$layout layout;
	public InnR$raw raw;
	public InnR$string string;
	public InnR$style style;
	
	/**
	 * Groups receive this mid-construction: while array is built, color through style are still
	 * null.
	 */
	public InnR() {
		array = new InnR$array(this);
		color = new InnR$color(this);
		drawable = new InnR$drawable(this);
		id = new InnR$id(this);
		layout = new InnR$layout(this);
		raw = new InnR$raw(this);
		string = new InnR$string(this);
		style = new InnR$style(this);
	}
}
