/*
 * One spine itemref: its idref and whether it is linear.
 */
package com.welvador.abookalib.epub;

public final class SpineItemRef {

	public String idRef = "";
	public boolean linear = true;

}
