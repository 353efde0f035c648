/*
 * Plain holder for a page's index, label, spine and page positions and its entries; -1 and "" mean
 * not set.
 */
package com.welvador.abookalib;

import java.util.ArrayList;

public final class PageData {
	public int index;
	public String label;
	public int spineIndex;
	public int pageIndex;
	public ArrayList entries;
	
    public PageData() {
        index = -1;
        label = "";
        spineIndex = -1;
        pageIndex = -1;
        entries = new ArrayList();
    }
}
