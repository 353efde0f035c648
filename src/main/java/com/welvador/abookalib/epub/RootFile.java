/*
 * Holds one container rootfile's full-path and media-type values, filled by ContainerHandler.
 */
package com.welvador.abookalib.epub;

public final class RootFile {
	String fullPath = "";
	String mediaType = "";


	public RootFile() {
		;
	}
}
