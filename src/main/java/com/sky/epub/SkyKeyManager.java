package com.sky.epub;

/**
 * Gives the key for encrypted EPUB content. The keys belong to the content seller and are not in
 * this app, so none is given: encrypted content stays closed.
 */
public class SkyKeyManager {
	public String getKey(String uuidForContent, String uuidForEpub) {
		return null;
	}
}
