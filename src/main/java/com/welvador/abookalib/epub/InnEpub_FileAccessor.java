/*
 * Abstract source that returns a file's whole text for a path.
 */
package com.welvador.abookalib.epub;

import android.content.Context;

public abstract class InnEpub_FileAccessor {
	
	public abstract String getReadFile(Context ctx, String fileUri) throws Exception;
	
}
