/*
 * Holds the container version and the rootfile list, both filled by ContainerHandler.
 */
package com.welvador.abookalib.epub;

public final class Container {
	public String version = "";
	public RootFileList rootFiles;


	public Container()
	{
		rootFiles = new RootFileList();
	}

}
