package com.welvador.abookalib;

public class InnR$color {
	final InnR parent;
	
	/**
	 * Every colour id starts at 0. A declaration initializer would be overwritten here, since
	 * initializers run before the constructor body.
	 */
	public InnR$color(InnR parent) {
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
