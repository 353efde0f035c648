/*
 * Extracts zip archives into a folder while posting progress to a Handler and checking a cancel
 * flag between entries. It also decrypts TalsaRa DRM content into a plain file and copies files
 * byte for byte. unzip opens the archive twice: java.util.zip supplies the entry count, and the
 * Apache ZipFile, with EUC-KR names, reads the entries. Each entry's bytes go through unzipEntry.
 */
package com.welvador.abooka.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvador.common.util.InnThreadStopDataUtil;
import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.apache.tools.zip.ZipEntry;

public class AbookaZipUtil {

	static final int		BUFFER_SIZE = 1024;
	
	private static final String 	TAG = 		"inno";
	private static String 			CLASS = 	AbookaZipUtil.class.getSimpleName();
	private static boolean 			D = 			false;
	
	
	public static final String 		MSG_TOTAL_FILE_SIZE		= "TOTAL_FILE_SIZE";
	public static final String 		MSG_CURRENT_FILE_SIZE = "CURRENT_FILE_SIZE";
	
	static PerformanceMeasurement speedChecker = new PerformanceMeasurement();
	/**
	 * Each progress message has what 0 and a map of the total and current entry counts. One is
	 * sent with current 0 before the loop, then one for each entry, so a 3-entry archive sends
	 * 0/3, 1/3, 2/3 and 3/3. An exception from checkCancel or from extraction is printed and
	 * rethrown after the archive is closed. Otherwise the method returns true.
	 */
	public static boolean unzip(File zipFile, File targetDir, Handler handler, InnThreadStopDataUtil mThreadStop) throws Exception {
		org.apache.tools.zip.ZipFile zip =  null;
		int total = 0, cur = 0;
		try {
			ZipFile zipTotal = null;
			try {
				zipTotal = new ZipFile(zipFile);
				// size counts directory entries too, matching the loop, which counts every entry
				// it visits.
				total = zipTotal.size();
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					if (zipTotal != null)  {
						zipTotal.close();
					}
				} catch (IOException e) {

					e.printStackTrace();

				}
			}
			if(handler != null)
			{
				final HashMap<String,Object> map = new HashMap<String, Object>();
				map.put(MSG_TOTAL_FILE_SIZE, Integer.valueOf(total));
				map.put(MSG_CURRENT_FILE_SIZE, Integer.valueOf(cur));
				final Message msg_p = new Message( );
				msg_p.what 	= 0;
				msg_p.obj 	= map;
				handler.sendMessage(msg_p);
			}
			zip = new org.apache.tools.zip.ZipFile(zipFile, "EUC-KR");
			 Enumeration<?> lsEntry = zip.getEntries();

			// The canonical form resolves ".." and links, so the containment test compares real
			// locations.
			String targetDirPath = targetDir.getCanonicalPath();
			while (lsEntry.hasMoreElements()) {
				 if(mThreadStop != null)
					 mThreadStop.checkCancel();

				    ZipEntry zentry = (ZipEntry)lsEntry.nextElement();
				    String fileNameToUnzip = zentry.getName();
				    cur ++;
					if(handler != null)
					{
						final HashMap<String,Object> map = new HashMap<String, Object>();
						map.put(MSG_TOTAL_FILE_SIZE, Integer.valueOf(total));
						map.put(MSG_CURRENT_FILE_SIZE, Integer.valueOf(cur));
						final Message msg_p = new Message( );
						msg_p.what 	= 0;
						msg_p.obj 	= map;
						handler.sendMessage(msg_p);
					}
				    File targetFile = new File(targetDir, fileNameToUnzip);

				    // 대상 폴더 밖을 가리키는 항목은 건너뛴다.
				    String targetFilePath = targetFile.getCanonicalPath();
				    // With a target of /x/out, the entry "../evil" resolves to /x/evil and is
				    // skipped. Appending the separator keeps /x/output/a from passing as inside
				    // /x/out. Skipped entries have already been counted in the progress.
				    if (!targetFilePath.equals(targetDirPath) && !targetFilePath.startsWith(targetDirPath + File.separator)) {
				    	continue;
				    }

				    if (zentry.isDirectory()) {
				    	File path = new File( targetFile.getAbsolutePath() );
				        if( !path.isDirectory() ) {

				            path.mkdirs();
				        }

				    } else {
					// Parents are created for file entries because an archive need not list
					// directory entries before the files inside them.
					File path = new File( targetFile.getParent() );
					if( !path.isDirectory() ) {
			            path.mkdirs();
					}

					InputStream zis = null;
					try {
						zis = zip.getInputStream(zentry);
						unzipEntry(zis, targetFile);
					} finally	{
						if (zis != null) {
							zis.close();
						}
					}
				    }
				}

		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		} finally	{
			if (zip != null) {
				try {
					zip.close();

				} catch (IOException e) {

					e.printStackTrace();

				}
			}
		}
		return true;
	}
	
	

	/**
	 * Decrypts the DRM file at srcContentPath into decOutPath. It returns "" on success, the
	 * XSyncException text on a library error, or a fixed message for any other exception,
	 * reporting errors by return value instead of throwing. With CIPHER_MODE 0, the key object is
	 * initialized first and released in the finally block on every path. The nested finally closes
	 * the input stream even when closing the output stream throws.
	 */
	public static String unzip_opms_talsara(Context context, String srcContentPath, String decOutPath, String deviceKey, int CIPHER_MODE) {

		try {
			if(CIPHER_MODE == 0)
				XSyncContent.initializeKeyObj(deviceKey, 0);

			File drmFile = new File(srcContentPath);

			XSyncContent testContent = new XSyncContent(drmFile, deviceKey, CIPHER_MODE);


			InputStream is = testContent.getInputStream(context);
			FileOutputStream fos = null;
			try {
				int readNum;
				byte[] buf = new byte[2560];
				fos = new FileOutputStream(decOutPath);

				while( (readNum = is.read(buf)) > 0 ){

					fos.write(buf, 0, readNum);
				}
			} finally {
				try {
					if (fos != null)
						fos.close();
				} finally {
					is.close();
				}
			}


		} catch (XSyncException e) {
			e.printStackTrace();

			// For example, "com.talsara.xsync.XSyncException: bad key" becomes "bad key".
			String errStr = e.toString().replaceAll("com.talsara.xsync.XSyncException:", "").trim();

			return  errStr;
		} catch (Exception e) {
			e.printStackTrace();
			return "OPMS MARK ANY DRM ERROR";
		}
		finally
		{
			if(CIPHER_MODE == 0)
				XSyncContent.uninitializeKeyObj();
		}
		return "";
	}


	
  
    /**
     * Copies the entry stream into targetFile in BUFFER_SIZE chunks and returns the file when read
     * reports end of stream. The output stream is closed in every case.
     */
    private static File unzipEntry(InputStream zis, File targetFile) throws Exception {  
	      FileOutputStream fos = null;  
	      try {  
	    	  fos = new FileOutputStream(targetFile);  
	    	  
			  byte[] buffer = new byte[BUFFER_SIZE];  
			  
			  /* Put all contents of the single entry in the new file. */
			  while (true) {  
				  int len = zis.read(buffer);  
				  if(len == -1) return targetFile;
				  if (len == 0) {
					  break;  
				  }  
				  fos.write(buffer, 0, len);  
			  }
	      
	      } catch (Exception e) {  
	          throw e;  
	      
	      } finally {
	    	  if (fos != null) {
	    		  fos.close();  
	    	  }
	      }
	      return null;  
	 }  
	
	/**
	 * Overwrites path2 with the bytes of path1 in 1024-byte chunks; the loop ends once read
	 * returns -1.
	 */
	public static void copyFileUsingFileStreams(String path1, String path2)
			throws IOException {

		InputStream input = null;
		OutputStream output = null;

		File source = new File(path1);
		File dest = new File(path2);

		try {

			input = new FileInputStream(source);
			output = new FileOutputStream(dest);

			byte[] buf = new byte[1024];
			int bytesRead;

			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}

		} finally {

			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}

		}

	}
	

	
}
