/*
 * Builds absolute folder and file paths for extracted, downloaded, cover, thumbnail and TalsaRa
 * content, keyed by a content id or a caller-supplied string. Most folders hang off getAppDataDir,
 * the app's files folder on external storage, which in turn relies on getExternalDataDir to create
 * Android and Android/data first. The TalsaRa temp, unzip and image folders instead hang off the
 * internal data directory. Each folder getter returns null when getExternalStorageState returns
 * null, and each per-id getter passes that null through unchanged. The per-id getters create only
 * the shared parent folder, never the per-id folder or file they name.
 */
package com.welvador.abooka.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Builds storage paths keyed by content id. Every CheckAndBase*Path getter creates its folder
 * when it is missing, so asking for a path also has a side effect on disk.
 */
public class AbookaFilePathUtil {

		/**
		 * The two *_FILE_EXT values are suffixes appended straight after the content id, so id 42
		 * gives "42.tmp". The other constants are folder names placed directly under a base
		 * folder.
		 */
		public static final String	BASE_COVER_FILE_EXT = ".aka";	// abooka 파일 확장자 규칙.
		public static final String	BASE_THUMB_FILE_EXT = ".tmp";	// 썸네일
		public static final String	BASE_EXTRACT = ".book";
		public static final String	BASE_COVER = ".cover";
		public static final String	BASE_THUMB = ".thumb";
		public static final String  BASE_DOWNLOAD = ".download";
		public static final String  BASE_TALSARA_CONTENT = ".ma_content";
		public static final String  BASE_TALSARA_TEMP = ".ma_temp";
		public static final String  BASE_TALSARA_UNZIP = ".ma_unzip";

		
		
	public static String getAppDataDir(Context context) {
		String sBasePath = null;
		
		// Only null is tested, so any non-null state, mounted or not, takes the external path.
		String svolumState = Environment.getExternalStorageState();
		if(svolumState != null) {
			// Android and Android/data come first; <package>/files is made with its parent,
			// so the one-level mkdir of every folder below it succeeds.
			sBasePath = getExternalDataDir(context);
			
				if (sBasePath != null) {
					// With an external root of /sdcard and package p, the result is
					// /sdcard/Android/data/p/files.
					String sBaseAppPath = sBasePath + File.separator + context.getPackageName()+File.separator+"files";
					File base = new File(sBaseAppPath);

				    if(!base.exists())
				    	base.mkdirs();
				    
					sBasePath = sBaseAppPath;
			}
		}
	
		return sBasePath;
	}

		
	public static String getExternalDataDir(Context context) {
		String sBasePath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sBasePath = null;
			
		} else {
		    sBasePath = Environment.getExternalStorageDirectory()         
	            + File.separator + "Android"+ File.separator + "data";

		    // Android is created before Android/data because mkdir makes only the last folder of a
		    // path and fails when its parent is missing.
		    String sAndpath= Environment.getExternalStorageDirectory()         
		            + File.separator + "Android";
		    
			File base_a = new File(sAndpath);

		    if(!base_a.exists())
		    	base_a.mkdir();		    
		    
			File base = new File(sBasePath);

		    if(!base.exists())
		    	base.mkdir();
	    
		}
	
		return sBasePath;
	}

	/**
	 * Content id 42 yields <files>/.book/42/, with a trailing separator. Only .book is created
	 * here, not the 42 folder.
	 */
	public static String CheckAndBaseExtractBookPath(Context context, int cm_contentId) {
		
		String base = CheckAndBaseExtractPath(context);
		
		if (base != null) {
			base += File.separator + Integer.toString(cm_contentId) + File.separator;
		}
		
		return base;
		
	}

	public static String CheckAndBaseExtractPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getAppDataDir(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_EXTRACT;
					File xFile = new File(sDataPath);
					// A single mkdir is enough because getAppDataDir has already created the files
					// folder. The thumb, cover, download and TalsaRa content getters below follow
					// the same pattern.
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}
	
	
	/**
	 * Content id 42 yields <files>/.thumb/42.tmp. This is a file path, and the file itself is not
	 * created.
	 */
	public static String CheckAndBaseThumbFilePath(Context context, int cm_contentId) {
		
		String base = CheckAndBaseThumbPath(context);
		
		if (base != null) {
			base += File.separator + Integer.toString(cm_contentId) + AbookaFilePathUtil.BASE_THUMB_FILE_EXT;
		}
		
		return base;
		
	}
	
	public static String CheckAndBaseThumbPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getAppDataDir(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_THUMB;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}
	
	public static String CheckAndBaseCoverFilePath(Context context, int cm_contentId) {
		
		String base = CheckAndBaseThumbPath(context);
		
		if (base != null) {
			base += File.separator + Integer.toString(cm_contentId) + AbookaFilePathUtil.BASE_COVER_FILE_EXT;
		}
		
		return base;
		
	}
	
	public static String CheckAndBaseCoverPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getAppDataDir(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_COVER;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}

	
	public static String CheckAndBaseDownloadPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getAppDataDir(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_DOWNLOAD;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}
	
	
	public static String CheckAndBaseTalsaRaContentPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getAppDataDir(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_TALSARA_CONTENT;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}

	/**
	 * Internal app storage rather than external. The TalsaRa temp and unzip folders live here,
	 * though their getters still read the external storage state.
	 */
	private static String getSystemLocalDataDirectory(Context context) {
        // With a data directory of /data and package p, this gives /data/data/p/files. No folder
        // is created here.
        return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files";  
    }
	
	/**
	 * Ends in "image" rather than "files", so this is a sibling of the files folder under the
	 * package folder.
	 */
	private static String getSystemLocalImageDirectory(Context context) {
        return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "image";  
    }
	
	/**
	 * getSystemLocalDataDirectory never returns null, so a null storage state is the only way this
	 * returns null.
	 */
	public static String CheckAndBaseTalsaRaTempPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getSystemLocalDataDirectory(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_TALSARA_TEMP;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}
	
	public static String CheckAndBaseTalsaRaImagePath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getSystemLocalImageDirectory(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_TALSARA_TEMP;
					File xFile = new File(sDataPath);
					// mkdirs is used here because the image folder itself may not exist yet, and
					// plain mkdir would fail on the missing parent.
					if(!xFile.exists())
						xFile.mkdirs();
			}
		}
	
		return sDataPath;
	}
	
	public static String CheckAndBaseTalsaRaUnzipPath(Context context) {
		String sDataPath = null;
		
		String svolumState = Environment.getExternalStorageState();
		if(svolumState == null) {
			sDataPath = null;
			
		} else {
		
			String sBasePath = getSystemLocalDataDirectory(context);
			
				if (sBasePath != null) {
					sDataPath = sBasePath + File.separator + AbookaFilePathUtil.BASE_TALSARA_UNZIP;
					File xFile = new File(sDataPath);
					if(!xFile.exists())
						xFile.mkdir();
			}
		}
	
		return sDataPath;
	}


	
	private static final String	TAG = "inno";
	private static String 		CLASS = "InnEpubFileUtil";
	private static boolean		D = false;
	private static final int	BUFFER_SIZE = 2048;
	
	
	/**
	 * Content id 42 yields <files>/.ma_content/42/. This is the folder deleteContent removes for
	 * "KM" rows.
	 */
	public static String CheckAndBaseTalsaRaContentFilePath(Context context, int cm_contentId) {
		
		String base = CheckAndBaseTalsaRaContentPath(context);
		
		if (base != null) {
			base += File.separator + Integer.toString(cm_contentId) + File.separator;
		}
		
		return base;
	}
	
/**
 * currentTime is inserted as given, so a value containing separators produces nested folders. The
 * trailing separator is kept.
 */
public static String CheckAndBaseTalsaRaContentFilePath(Context context, String currentTime) {
		
		String base = CheckAndBaseTalsaRaContentPath(context);
		
		if (base != null) {
			base += File.separator + currentTime + File.separator;
		}
		
		return base;
	}

/**
 * The int form ends with a separator and the String form at 425 does not. For example, 7 gives
 * .../.ma_temp/7/, while "7" gives .../.ma_temp/7.
 */
public static String CheckAndBaseTalsaRaTempExtractPath(Context context, int cm_contentId) {
	
	String base = CheckAndBaseTalsaRaTempPath(context);
	
	if (base != null) {
		base += File.separator + Integer.toString(cm_contentId) + File.separator;
	}
	
	return base;
}

/**
 * Yields /data/data/<package>/image/.ma_temp/<id>, with no trailing separator.
 */
public static String CheckAndBaseTalsaRaTempImagePath(Context context, String id) {
	
	String base = CheckAndBaseTalsaRaImagePath(context);
	
	if (base != null) {
		base += File.separator + id;
	}
	
	return base;
}

public static String CheckAndBaseTalsaRaTempExtractPath(Context context, String id) {
	
	String base = CheckAndBaseTalsaRaTempPath(context);
	
	if (base != null) {
		base += File.separator + id;
	}
	
	return base;
}
/**
 * Content id 42 yields /data/data/<package>/files/.ma_unzip/42/.
 */
public static String CheckAndBaseTalsaRaUnzipxtractPath(Context context, int cm_contentId) {
	
	String base = CheckAndBaseTalsaRaUnzipPath(context);
	
	if (base != null) {
		base += File.separator + Integer.toString(cm_contentId) + File.separator;
	}
	
	return base;
}
}
