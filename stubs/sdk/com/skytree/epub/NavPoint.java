package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's NavPoint (com.skytree.epub): one entry of a book's table
 * of contents.
 */
public class NavPoint {
	// the entry's label
	public String text;
	// index in the spine of the document the entry points to
	public int index;
}
