/*
 * Ordered list of spine itemrefs plus the toc attribute. addItem also maps each idRef to its item,
 * so a repeated idRef keeps both list entries while the map holds the later one.
 */
package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Spine {

	public String toc = "";
	private List items = new ArrayList();
	private HashMap itemsById = new HashMap();
	
	public Spine(){
		items.clear();
		itemsById.clear();
	}

	public final int itemCount(){
		return items.size();
	}

	public final SpineItemRef getItem(final int index){
		// An out-of-range index returns null instead of throwing.
		return (index >= 0 && index < items.size())? ((SpineItemRef)items.get(index)) : null;
	}

	public final void addItem(final SpineItemRef item){
		items.add(item);
		itemsById.put(((SpineItemRef)item).idRef, item);
	}

}
