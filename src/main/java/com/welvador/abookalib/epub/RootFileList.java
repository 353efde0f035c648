/*
 * Keeps RootFile entries in the order ContainerHandler adds them and also by full path; a repeated
 * path replaces the map entry while the list keeps both.
 */
package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RootFileList {
	private List items;
	private HashMap itemsById;


	public RootFileList()
	{
		items = new ArrayList();
		itemsById = new HashMap();
	}

	public final int count() {
		return items.size();
	}

	public final RootFile getItem(int index) {
		if(index < 0 || index >= items.size()) {
			return null;
		}

		return (RootFile)items.get(index);
	}

	public final void addItem(RootFile rootFile) {
		items.add(rootFile);
		itemsById.put(rootFile.fullPath, rootFile);
	}
}
