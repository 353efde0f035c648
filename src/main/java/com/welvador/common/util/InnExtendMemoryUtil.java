/*
 * Reports whether primary external storage is mounted and how many bytes are free on it, giving 0
 * when it is not mounted.
 */
package com.welvador.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class InnExtendMemoryUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnExtendMemoryUtil.class.getSimpleName();
	private static boolean D = false;
	
	public static boolean CanUseExternalMemory (){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}
	
	public static long getAvailableExternalMemorySize(){
		long availableSpace = 0;
		if(CanUseExternalMemory()){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks(); 
			// Both counts are widened to long before multiplying, so 4096-byte blocks times a
			// million blocks, 4,096,000,000 bytes, does not overflow int.
			availableSpace = availableBlocks * blockSize;
		}
		return availableSpace;	
	}
}
