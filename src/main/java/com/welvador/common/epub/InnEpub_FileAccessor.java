package com.welvador.common.epub;

import android.content.Context;

/**
 * Reads one file of an unzipped EPUB as a string; subclasses decide how (plain or DRM).
 */
public abstract class InnEpub_FileAccessor {
	
	/**
	 * Returns the whole file at path as one string for parsing.
	 */
	public abstract String getReadFile(Context ctx, String path) throws Exception;
	
}
