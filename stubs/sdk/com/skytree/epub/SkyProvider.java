package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's SkyProvider (com.skytree.epub), the content provider that
 * hands a control its book and key listener. The stand-in controls read only the package document
 * and table of contents, which are never encrypted, so no key is asked for.
 */
public class SkyProvider {
	Book book;
	KeyListener keyListener;

	public void setBook(Book book) {
		this.book = book;
	}

	public void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}
}
