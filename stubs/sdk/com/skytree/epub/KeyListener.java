package com.skytree.epub;

/*
 * Stand-in for the ePub renderer SDK's KeyListener (com.skytree.epub): the app's source of keys for
 * encrypted book content.
 */
public interface KeyListener {
	public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub);
	public Book getBook();
}
