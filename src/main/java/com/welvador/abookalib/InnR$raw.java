package com.welvador.abookalib;

public class InnR$raw {
	final InnR parent;
	
	/**
	 * Three raw ids, all 0 unless written after construction.
	 */
	public InnR$raw(InnR parent) {
		this.parent = parent;
		
		innepub = 0;
		template = 0;
		templatejs = 0;
	}
	
	public int innepub;
	public int template;
	public int templatejs;
}
