/*
 * Mutable holder that EpubMetaReader fills with container, package and book data, plus cover, NCX
 * and base paths, each starting as an empty string.
 */
package com.welvador.abookalib.epub;

public final class EpubMeta {

	public Container container = new Container();
	public EpubPackage epubPackage = new EpubPackage();
	public BookInfo bookInfo = new BookInfo();
	public String coverPath = "";			// cover path
	public String ncxPath = "";			// ncx path
	public String basePath = "";

}
