package com.sky.epub;

import java.io.File;

/**
 * Reader settings kept by SkyDatabase, and the process-wide folder the reader keeps its files in.
 */
public class SkySetting {
	private static String storageDirectory = null;

	public boolean lockRotation = false;

	/**
	 * null until setStorageDirectory is called.
	 */
	public static String getStorageDirectory() {
		return storageDirectory;
	}

	/**
	 * The folder is appName under directory; it is made if missing.
	 */
	public static void setStorageDirectory(String directory, String appName) {
		File dir = new File(directory, appName);
		dir.mkdirs();
		storageDirectory = dir.getAbsolutePath();
	}
}
