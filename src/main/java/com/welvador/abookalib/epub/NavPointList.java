/*
 * Stores navigation items in insertion order and also by id; a repeated id replaces the map entry
 * while the list keeps both.
 */
package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NavPointList {
	private List items;
	private HashMap itemsById;


	public NavPointList()
	{
		items = new ArrayList();
		itemsById = new HashMap();

		items.clear();
		itemsById.clear();
	}

	public final int count() {
		return items.size();
	}

	/**
	 * Out-of-range indexes give null instead of throwing.
	 */
	public final NavItem getItem(int index) {
		if(index < 0 || index >= items.size()) {
			return null;
		}

		return (NavItem)items.get(index);
	}

	public final void addItem(NavItem item) {
		items.add(item);
		itemsById.put(item.id, item);
	}
}
