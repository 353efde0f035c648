/*
 * Provides helpers that treat paths as '/'-separated strings to get a parent directory or file
 * name, plus an existence check and a reader that copies an InputStream into a byte array. Only
 * fileExists consults the file system.
 */
package com.welvador.abookalib.util;

import com.welvador.abookalib.log.ExceptionLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

	private static String tag = "InnFileUtil";
	private static boolean debugEnabled = false;
	
	public static String getParentDirectory(String filePath) {
		
		String result = "";
		
		String[] pathSegments = filePath.split("\\/");
		
		// Each segment except the last gets a '/' prefix, so "/a/b/c.txt" first builds "//a/b"
		// from the empty leading segment, and the replace turns it into "/a/b"; a relative
		// "a/b.txt" gives "/a", and a bare name gives "".
		for (int i = 0; i < pathSegments.length - 1; i++) {
			
			result += "/" + pathSegments[i];
			
		}
		
		result = result.replace("//", "/");
		return result;
		
	}
	
	/**
	 * The array is sized by available(), so only the bytes the stream reports as available are
	 * read. Returns null if available() or a read throws.
	 */
	public static byte[] readAllBytes(InputStream is) {
		
		byte[] bytes = null;
		
		try {
		
			bytes = new byte[is.available()];
			// The loop stops when the array is full or the stream ends; if the stream ends early,
			// the remaining bytes stay zero.
			int offset = 0;
			int count;
			while (offset < bytes.length && (count = is.read(bytes, offset, bytes.length - offset)) != -1) offset += count;
			is.close();
		
		}
		catch (FileNotFoundException ex) {
			
			ExceptionLogger.logException(ex);
			
		}
		catch (IOException ex) {
			
			ExceptionLogger.logException(ex);
			// Partially read data is discarded, and the stream is closed on this path as well.
			bytes = null;
			try {
				is.close();
			}
			catch (IOException closeEx) {
				ExceptionLogger.logException(closeEx);
			}
			
		}
		
		return bytes;
		
	}
	
	public static String getFileName(String filePath) {
		
		String[] pathSegments = filePath.split("\\/");
		// String.split drops trailing empty strings, so "a/b/" yields "b", and a path without '/'
		// comes back unchanged.
		String result = pathSegments[pathSegments.length-1];
		
		return result;
		
	}
	
	public static boolean fileExists(String filePath) {
		
		File file = new File(filePath);
		return file.exists();
		
	}

}
