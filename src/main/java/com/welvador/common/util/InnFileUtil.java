package com.welvador.common.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InnFileUtil {
	private static final String TAG = "inno";
	private static String CLASS = "InnFileUtil";
	private static boolean D = false;
	
	
    public static boolean copyFile(Bitmap srcFile, File destFile, boolean existAndDelete) {
		try {
		    if(existAndDelete && destFile.exists() == true)
			destFile.delete();
		    
		    // Even when the file already exists, FileOutputStream truncates it, so it is
		    // overwritten either way.
		    destFile.createNewFile();
	    	OutputStream out = new FileOutputStream(destFile);
			try {
				// PNG is lossless, so the quality value 100 is ignored.
				srcFile.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
	    	
			
			return true;
		}catch (IOException e) {
				InnExceptionLog.LogStackTrace(e);
				return false;
		}
    	
    }

    public static boolean copyFile(File srcFile, File destFile, boolean existAndDelete) {
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				return copyToFile(in, destFile, existAndDelete);
			} finally {
				in.close();
			}
			
			
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
			return false;
		}
	}
    
	/**
	 * The caller keeps ownership of inputStream, and this method does not close it. Returns false
	 * only on an IOException.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile, boolean existAndDelete) {
		try {
		    if(existAndDelete && destFile.exists() == true)
			destFile.delete();
	    	OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				// A zero-byte read keeps the loop going. Only -1 ends it.
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
		}
		return false;
	}
	/**
	* Opens a text file and reads in the contents.
	*   0 to read / count all content
	*  -N  for tail
	*   N  for head
	* @param file file to read
	* @param max head/tail byte count as described above
	* @param ellipsis text added where the content was truncated, or null
	* @return
	* @throws IOException
	*/
	public static String readTextFile(File file, int max, String ellipsis) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			long size = file.length();
			// A size of 0 with max 0 falls through to "cat", which covers files that report length
			// 0 while still having content.
			if (max > 0 || (size > 0 && max == 0)) { // "head"
				if (size > 0 && (max == 0 || size < max)) max = (int) size;
				// One extra byte shows whether more than max bytes exist. For example, with max
				// 100 and a 500-byte file, 101 bytes are read and 100 are kept plus the ellipsis.
				byte[] data = new byte[max + 1];
				int length = input.read(data);
				if (length <= 0) return "";
				if (length <= max) return new String(data, 0, length);
				if (ellipsis == null) return new String(data, 0, max);
				return new String(data, 0, max) + ellipsis;
			} else if (max < 0) { // "tail"
				int len = 0;
				boolean rolled = false;
				// Two buffers of -max bytes take turns, and last always holds the previous full
				// read. rolled becomes true once a full buffer has been dropped.
				byte[] last = null, data = null;
				do {
					if (last != null) rolled = true;
					byte[] tmp = last; last = data; data = tmp;
					if (data == null) data = new byte[-max];
					len = input.read(data);
				} while (len == data.length);

				if (last == null && len <= 0) return "";
				if (last == null) return new String(data, 0, len);
				// With max -4 and "abcdefghij", last is "efgh" and data starts "ij". Shifting and
				// appending gives "ghij", which is returned after the ellipsis.
				if (len > 0) {
					rolled = true;
					System.arraycopy(last, len, last, 0, last.length - len);
					System.arraycopy(data, 0, last, last.length - len, len);
				}
				// A file of exactly -max bytes ends on a -1 read and is returned without the
				// ellipsis.
				if (ellipsis == null || !rolled) return new String(last);
				return ellipsis + new String(last);
			} else { // "cat"
				ByteArrayOutputStream contents = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				do {
					len = input.read(data);
					if (len > 0) contents.write(data, 0, len);
				} while (len == data.length);
				return contents.toString();
			}
		} finally {
			input.close();
		}
	}	

	/**
	* Opens a file and reads in the contents.
	* @param filePath Absolute path of the file
	* @return contents of the file as byte[]
	* @throws IOException 
	*/
	public static byte[] ReadFile(String filePath) throws Exception {
		// Logs the path and rethrows every failure. The stream is closed in the finally block if
		// the normal close was not reached.
		FileInputStream in = null;
		ByteArrayOutputStream buf = null;
		byte[] bFile=null;
		try {
			in = new FileInputStream(filePath);
			buf = new ByteArrayOutputStream();
			int bytesRead;
			byte[] data = new byte[4096];
			while ((bytesRead = in.read(data)) != -1)
				buf.write(data, 0, bytesRead);
			in.close();
			in = null;
			bFile = buf.toByteArray();			
		} catch (FileNotFoundException e) {
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", ReadFile , path: "+filePath);
			throw e;
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", ReadFile , path: "+filePath);
			throw e;
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", ReadFile , path: "+filePath);
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					InnExceptionLog.LogStackTrace(e);
				}
				in = null;
			}
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					InnExceptionLog.LogStackTrace(e);
				}
				buf = null;
			}			
		}
		return bFile;
	}
	
	/**
	 * Reads all available bytes from the inputStream into a byte array and returns it.
	 * @param in input stream to read
	 * @return byte[] - byte array as read from the input stream.
	 */
	public static byte[] ReadFile(InputStream in) {
		// Bytes are read until the end of the stream. On success this method closes the caller's
		// stream. Returns null on an IOException.
		byte[] bFile=null;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int bytesRead;
			while ((bytesRead = in.read(data)) != -1)
				buf.write(data, 0, bytesRead);
			in.close();
			bFile = buf.toByteArray();
		} catch (FileNotFoundException e) {
			InnExceptionLog.LogStackTrace(e);
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
		} catch(Throwable t){
			throw t;
		}
		return bFile;
	}	
	
	/**
	 * Creates or truncates the file. The finally block closes the stream only when a failure
	 * happened before the normal close.
	 */
	public static void WriteFile(String file, byte[] b) throws Exception {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(b);
			bos.flush();
			bos.close();
			bos=null;
		}catch(FileNotFoundException e){
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", WriteFile , path: "+file);
			throw e;
		}catch(IOException e){
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", WriteFile , path: "+file);
			throw e;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			Log.e(TAG, CLASS+", WriteFile , path: "+file);
			throw e;
		}finally{
			if(bos != null){
				try{
					bos.close();
				}catch(IOException e){
					InnExceptionLog.LogStackTrace(e);
				}
				bos=null;
			}
			
		}
	}
}
