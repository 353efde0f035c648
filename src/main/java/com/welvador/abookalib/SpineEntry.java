/*
 * Holds a spine item's href, id, index and anchor; -1 and empty strings mean unset.
 */
package com.welvador.abookalib;

public final class SpineEntry {
	public String href;
	public String id;
	public int index;
	public String anchor;
	
    public SpineEntry() {
        href = "";
        id = "";
        index = -1;
        anchor = "";
    }
}
