/*
 * Result of SpineLinkParser.parse: path, anchor and spine index, with found false until the path
 * is matched.
 */
package com.welvador.abookalib;

public final class SpineLink {
	public boolean found;
	public int spineIndex;
	public String path;
	public String anchor;
	
	public SpineLink() {
		found = false;
		spineIndex = -1;
		path = "";
		anchor = "";
	}

	
}
