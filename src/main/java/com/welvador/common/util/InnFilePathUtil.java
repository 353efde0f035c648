/*
 * Static helpers that split '/'-separated path strings into directory, name and extension, pick a
 * free file name by appending "(n)" before the extension, list directories, and delete directory
 * trees depth first. Each method stands alone, and no state is shared beyond the constant pattern.
 * deleteDir passes exceptions back to the caller, while delRecursive, GetUniqueFileName and
 * getFileList log them and return normally.
 */
package com.welvador.common.util;

import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class InnFilePathUtil {
	private static final String TAG = "inno";
	private static String CLASS = "InnFileUtil";
	private static boolean D = false;

	/**
	 * The whole path must match, so one character outside word characters and %+,./=_- fails the
	 * check, and so does an empty path.
	 */
	private static final Pattern SAFE_FILENAME_PATTERN = Pattern .compile("[\\w%+,./=_-]+");
	
	/**
	 * Recurses into subdirectories first, because a directory can only be removed once its
	 * children are gone.
	 */
	public static  void deleteDir(String sDirPath) throws Exception {
		try{
			File fDir = new File(sDirPath);
			if(fDir.exists()){
				if(fDir.isFile()){
					fDir.delete();
				}else{	// if the path is dir
					File[] childFileList = fDir.listFiles();
					for(File childFile : childFileList) {
						if(childFile.isDirectory()){
							deleteDir(childFile.getAbsolutePath());
						}else{
							childFile.delete();
						}
					}
					fDir.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public static boolean IsFileExist(String sFullFilenmame){
		File f = new File(sFullFilenmame);
		return f.exists();
	}
	
	public static String GetUniqueFileName(String dir, String FileName){
		String fullPath = null;
		String preFilename = "";
		// Pieces before the extension are joined with no dots, so "a.b.jpg" gives base "ab" and
		// extension ".jpg".
		String[] filenameArray = FileName.split("\\.");
		File f = null;
		File tmp = null;
		int nSep = 0;
		String extenstion = (filenameArray.length == 1) ? "" : "." + filenameArray[filenameArray.length - 1];
		if(filenameArray.length == 1)
			preFilename = filenameArray[0];
		for(int i = 1; i<filenameArray.length; i++){
			preFilename =preFilename +  filenameArray[i-1];
		}
		
		try {
			f = new File(dir, FileName);
			if(f.exists()){
				// file(0).jpg, file(1).jpg, ...
				while (true) {
					String sFile = preFilename+"("+Integer.toString(nSep)+")"+extenstion;
					tmp = new File(dir, sFile);
					if (tmp.exists() == false) {
						//find
						fullPath = tmp.getAbsolutePath();
						break;
					}
					nSep++;
				}
			}else{
				fullPath = f.getAbsolutePath();
			}
		} catch (Exception e) {
			// On an exception this overload returns null, while the one-argument overload returns
			// "".
			InnExceptionLog.LogStackTrace(e);
		}
		return fullPath;
	}
	
	public static String GetUniqueFileName(String fullpath){
		String fullPath = "";
		String preFilename = "";
		String[] filepathArray = fullpath.split("\\/");
		String dir = "";
		File f = null;
		File tmp = null;
		int nSep = 0;
		String fileName = filepathArray[filepathArray.length - 1];
		String[] filenameArray = fileName.split("\\.");
		String extenstion = (filenameArray.length == 1) ? "" : "." + filenameArray[filenameArray.length - 1];
		if(filenameArray.length == 1)
			preFilename = filenameArray[0];
		for(int i = 1; i<filenameArray.length; i++){
			preFilename =preFilename +  filenameArray[i-1];
		}
		// The leading "" of "/sdcard/a/pic.png" makes dir "//sdcard/a", which is then passed to
		// File as the parent directory.
		for(int i = 1; i<filepathArray.length; i++){
			dir = dir+File.separator+filepathArray[i-1];
		}
		
		try {
			f = new File(dir, fileName);
			if(f.exists()){
				// file(0).jpg, file(1).jpg, ...
				while (true) {
					String sFile = preFilename+"("+Integer.toString(nSep)+")"+extenstion;
					tmp = new File(dir, sFile);
					// nSep is incremented before the existence test, but the name is already
					// built, so numbering still starts at "(0)".
					nSep++;
					if (!tmp.exists()) {
						//find
						fullPath = tmp.getAbsolutePath();
						break;
					}
				}
			}else{
				fullPath = f.getAbsolutePath();
			}
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
		}
		return fullPath;
	}
	/**
	 * get Path from Full Path 
	 *  **/
	public static String GetPathFromFullPath(String fullpath){
		String Path = "";
		String[] filepathArray = fullpath.split("\\/");
		for(int i = 0; i <filepathArray.length-1; i++){
			Path = Path +"/"+filepathArray[i];
		}
		// Removes the doubled slash caused by the leading empty piece: "/sdcard/a/pic.png" builds
		// "//sdcard/a" and returns "/sdcard/a".
		Path = Path.replace("//", "/");
		return Path;
	}
	public static String GetPathFromFullFilePath(String fullpath){
		String Path = "";
		String[] filepathArray = fullpath.split("\\/");
		for(int i = 0; i <filepathArray.length-1; i++){
			Path = Path +"/"+filepathArray[i];
		}
		// Same as GetPathFromFullPath but with a trailing slash, giving "/sdcard/a/"; a bare name
		// gives "".
		if(Path.length() > 0)
			Path = Path +"/";
		
		Path = Path.replace("//", "/");
		return Path;
	}
	
	/**
	 * Keeps only the text before the first dot, so "a.b.jpg" gives "a".
	 */
	public static String GetNameByFileName(String filename){
		String name = "";
		String[] filenameArray = filename.split("\\.");
		if(filenameArray != null)
			name = filenameArray[0];
		
		return name;
	}
	public static String GetFileNameFromPath(String fullpath){
		String filename = "";
		String[] filepathArray = fullpath.split("\\/");
		filename = filepathArray[filepathArray.length-1];
		return filename;
	}
	public static File[] getFileList(String filepath, FilenameFilter filter){
		File f = null;
		File[] files = null;
		
		try {
			f = new File(filepath);
			// listFiles returns null when the path is not a readable directory, so callers can get
			// null as well as an array.
			files = f.listFiles(filter);			
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
		}
		return files;
	}
	
	/**
     * Returns false if the name of the file or any of its parent directories
     * contains characters that are sometimes unsafe when used in filenames.
     */
    public static boolean isFilenameSafe(File file) {
        // Note, we check whether it matches what's known to be safe,
        // rather than what's known to be unsafe.  Non-ASCII, control
        // characters, etc. are all unsafe by default.
        return SAFE_FILENAME_PATTERN.matcher(file.getPath()).matches();
    }
	
    public static void delRecursive(String sDirPath){
    	try{
    		File f = new File(sDirPath);
            if (!f.isDirectory()) {
            	return;
            }
            String[] chilren = f.list();
            // Stops at the first file that cannot be deleted; the final delete of this directory
            // then fails because it still has children.
            for (int i = 0; i < chilren.length; i++) {
                final File temp = new File(f, chilren[i]);
                if (temp.isDirectory()) {
                	delRecursive(temp.getAbsolutePath());
                } else if (!temp.delete()) {
                    if (D) Log.w(TAG, CLASS + ", delRecursive failed = " + temp.getAbsolutePath());
                    break;
                }
            }
            f.delete();

    	}catch(Exception e){
    		InnExceptionLog.LogStackTrace(e);
    	}
    	
    }
    
    public static String GetExtensionByFileName(String filename){
    	String[] filenameArray = filename.split("\\.");
    	// Returns the text after the last dot without the dot, e.g. "jpg", or "" when there is no
    	// dot.
    	String extenstion = (filenameArray.length==1)?"":filenameArray[filenameArray.length-1];
		return extenstion;
		
	}
    
    public static String GetExtensionByFileName1(String filename, String Extensions){
    	String[] filenameArray = filename.split("/");
    	// Takes the last path piece and strips the regex "." + Extensions, where the dot matches
    	// any character: "/d/pic.png" with "png" gives "pic". With no "/" it returns "".
    	String extenstion = (filenameArray.length==1)?"": filenameArray[filenameArray.length-1].replaceAll("."+Extensions, "");
		return extenstion;
		
	}
}
