/*
 * Decides whether an archive is a photo book by looking for an entry whose lowercased name equals
 * photobook.inn. Because the whole name is compared, only an entry at the archive root can match,
 * in any letter case. The overloads chain from content id to database row to file path. A missing
 * row or any failure to read the archive ends in an Exception.
 */
package com.welvador.abooka.util;

import android.content.Context;

import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;

import java.io.File;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AbookaZipFileTypeUtil {
	
	private static final String TAG = "inno";
	private static String CLASS = AbookaZipFileTypeUtil.class.getSimpleName();
	private static boolean D = false;
	
	
	
	public static String PHOTO_BOOK = "photobook.inn";
	public static String PDF_BOOK 	=	"pdf.inn";
	public static String UNKNOWN = "";
	
	public static String getZipContentType(Context context, int cm_contentId) throws Exception {
		
		AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), cm_contentId);
		
		if (row == null) {
			throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");
		}
		
		return AbookaZipFileTypeUtil.getZipContentType(context, row);
	}
	
	
	public static String getZipContentType(Context context, AbookaSQLiteView_ContentBizRow row) throws Exception {
		
		// The archive is expected inside the content's extract folder and named <id>.<cm_type>;
		// for example, id 42 with type zip looks for 42.zip.
		String zipPath = 	AbookaFilePathUtil.CheckAndBaseExtractBookPath(context, row.cm_contentId) 	
						+ File.separator + row.cm_contentId
						+ "." + row.cm_type;
		
		return AbookaZipFileTypeUtil.getZipContentType(context, zipPath);
	}
	
	
	public static String getZipContentType(Context context, String zipPath) throws Exception {
		/*
		 *	ZipFilElement 가 존재여부에 따라 photobook버전인지? 여부를 판별한다.
		 */
		
		ZipFile oZipFile = null;
		
		try {
			
			// Entry names are decoded as EUC-KR.
			oZipFile = new ZipFile(new File(zipPath), "EUC-KR");
			
			Enumeration<?> lsEntry = oZipFile.getEntries();
			
			while (lsEntry.hasMoreElements()) {
				
				ZipEntry zentryTemp = ((ZipEntry)lsEntry.nextElement());
				String fullpath = zentryTemp.getName().toLowerCase();
				
				if (PHOTO_BOOK.equals(fullpath)) {
					
					return PHOTO_BOOK;
				}
				
			}
			
        } catch (Exception e) {
        		
        	e.printStackTrace();
        	// Every failure, including a missing or unreadable file, is replaced by this generic
        	// Exception; the original is only printed.
        	throw new Exception("Zip ContentType을 확인 할 수 없습니다.");
        	
        	
        } finally {
        	
        	// This close also runs after the early return of PHOTO_BOOK.
        	if (oZipFile != null) {
        		oZipFile.close();
        	}
        }
        
        // An empty archive, or one with no matching entry, gives UNKNOWN.
        return UNKNOWN;
	}
	
}
