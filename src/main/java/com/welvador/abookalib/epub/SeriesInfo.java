/*
 * Holds a series name, the book's position in it, and an id.
 */
package com.welvador.abookalib.epub;

public final class SeriesInfo {
	public String name = "";
	public String position = "";
	public String id = "";


	public SeriesInfo() {
		;
	}

}
