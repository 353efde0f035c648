package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's PageInformation (com.skytree.epub): where a page move
 * arrived. Also the bookmark record the reader stores.
 */
public class PageInformation {
	public int bookCode;
	public int chapterIndex;
	public int pageIndex;
	// 0.0 at the first page to 1.0 at the last
	public double pagePositionInBook;
}
