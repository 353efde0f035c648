/*
 * Opens an image book stored as a ZIP archive and serves its pages as Android bitmaps, after
 * setting up the protection scheme that the content names. A constructor prepares the DRM library
 * and opens the archive into the shared `zip` field. OM content is first unpacked into a temporary
 * ZIP. A page read maps a position to an entry through getPositionComic or getPositionPhoto, reads
 * the raw bytes, decrypts them in getConvertByte, decodes them and crops to a whole image or one
 * half. The covert methods translate between comic numbering (image halves) and photo numbering
 * (files) using `fd`. onDestory closes the archive.
 */
package com.welvador.abooka.drm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.imageviewer.AbookaImageFileData;
import com.welvador.abooka.imageviewer.AbookaImageFileData.AbookaImageFileInfo;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnDeviceInfoUtil;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.innodrmlib.InnoDrmJni;
import com.welvador.innodrmlib.InnoDrmWrapper;
import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.bridalor.android.ui.util.App_DB;

public class AbookaImageZipFileAccessor 
{
	private final static String TAG = "inno";
	private static String CLASS = "AbookaZipFileAccessor";
	private static boolean D = false;
	
	/**
	 * Result of a position lookup: the entry path to show, and which part of it to show. That is
	 * the whole image when isSinglePage is set, otherwise the left or right half chosen by isLeft.
	 */
	public static class NAVI_POS_RTN
	{
		public String path = "";
		public boolean isSinglePage = false;
		public boolean isLeft = false;
	}
	
	
	/**
	 * Chooses the branch in both constructors and in getConvertByte. Only "NONE", "INNODRM",
	 * "MOADRM" and "OM" are accepted; any other value throws.
	 */
	public String drmType = "";
	public String zipPath = "";
	
	private int cm_contentId = -1;
	private AbookaSQLiteView_ContentBizRow row = null;
	/**
	 * Archive shared by every read method. It stays null until a constructor opens it and is set
	 * back to null by onDestory. zentry holds the last entry looked up and is overwritten by each
	 * read.
	 */
	private ZipFile zip = null;	
	private ZipEntry zentry = null;
	/**
	 * Page layout decoded from the record's Base64 ebook data, read by the position and conversion
	 * methods. Only the Context constructor assigns it.
	 */
	public AbookaImageFileData fd = null;
	
	/**
	 * Loads the stored record for cm_contentId and prepares the archive for its DRM type. It
	 * throws if the record is missing, if an INNODRM or MOADRM device ID is empty, if DRM init
	 * fails, or if the type is unknown.
	 */
	public AbookaImageZipFileAccessor(Context ctx, int cm_contentId) throws Exception
	{
		this.cm_contentId = cm_contentId;
		this.row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(ctx), cm_contentId);
		if(row == null) throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");
							
		this.drmType = row.cm_drmType;
		this.zipPath = row.cm_oriFileFullpath;
		this.fd = (AbookaImageFileData)InnSerializableUtil.fromBase64(row.cm_ebookData);
		
		if(drmType.equals("NONE"))
		{
			// Entry names are decoded as EUC-KR, so lookups by stored path match names written in
			// that encoding.
			zip = new ZipFile(new File(zipPath), "EUC-KR");
		}//end NONE
		else if(drmType.equals("INNODRM"))
		{
			String deviceID = InnDeviceInfoUtil.getUDID(ctx);
			if(deviceID.equals("")){
				throw new Exception("해당 컨텐츠를 이용하시려면, 최초 1회 WIFI 접속한 상태로 실행을 시켜주시기 바랍니다.");
			}
			
			InnoDrmJni.innodrmInitializeForUseRtn rtn = new InnoDrmJni.innodrmInitializeForUseRtn();
			// getConvertByte can only decrypt after this init succeeds. A non-zero error code
			// aborts construction.
			long errCode = InnoDrmWrapper.innodrmInitializeForUse("", deviceID, row.cm_drmLicense, row.cm_type, rtn);
			if(0 != errCode)  throw new Exception("innodrm init fail");
							
			zip = new ZipFile(new File(zipPath), "EUC-KR");
		}//end INNODRM
		else if(drmType.equals("MOADRM"))
		{
			String deviceID = InnDeviceInfoUtil.getUDID(ctx);
			if(deviceID.equals("")){
				throw new Exception("해당 컨텐츠를 이용하시려면, 최초 1회 WIFI 접속한 상태로 실행을 시켜주시기 바랍니다.");
			}
			
			zip = new ZipFile(new File(zipPath), "EUC-KR");							

			String strEncryptionInfo = new String(this.getNoneDrmFileByte("META-INF/encryption.xml"));
			MoaDrmJni.moadrmInitializeForUseRtn rtn= new MoaDrmJni.moadrmInitializeForUseRtn();
			long errCode = MoaDrmWrapper.moadrmInitializeForUse(strEncryptionInfo, deviceID, row.cm_drmLicense, row.cm_type, rtn);
			if(0 != errCode)
			{
				// Expiry error codes become AbookaDrmTermExpireException, so callers can tell an
				// expired term apart from other init failures.
				if(AbookaDrmErrorMessageUtil.IsExpireTermErrorCode(errCode)){
					throw new AbookaDrmTermExpireException("moadrm init fail expire");
				}
				throw new Exception("moadrm init fail");
			}
			
			// When the library reports a renewed license, it is written back to the content master
			// so the next open uses it.
			if(rtn.IsSaveLicense_New)
			{
				AbookaSQLiteChange_ContentMasterBiz.UpdateLicense_ForMoaDrm(AbookaSQLiteManager.getHelper(ctx), cm_contentId, new String(rtn.arrLicense_New));
			}
			
					
		}//end MOADRM
		else if(drmType.equals("OM"))
		{					
			// OM content is unpacked from zipPath into a per-content temp folder as "<id>.ZIP",
			// and that copy is opened instead of zipPath. A non-empty result string is thrown as
			// the error message.
			String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(ctx, cm_contentId);
			File contentFolderFile = new File(contentFolderPath);
			if(!contentFolderFile.exists())
			{
				contentFolderFile.mkdirs();
			}
			
			String result = AbookaZipUtil.unzip_opms_talsara(ctx, zipPath, contentFolderPath + cm_contentId + ".ZIP", App_DB.getUDID(ctx), 1);			
								
			if(!"".equals(result)){
				throw new Exception(result);
			}
			
			zip = new ZipFile(new File(contentFolderPath + cm_contentId + ".ZIP"), "EUC-KR");	
			
		}//end OM 		
		else
		{
			throw new Exception("drm type fail");
		}
	}

	/**
	 * Prepares DRM from explicit arguments instead of a stored record. Only the MOADRM branch
	 * opens `zip`. For NONE, INNODRM and OM it only records the type and path, and fd and row stay
	 * null in every branch.
	 */
	public AbookaImageZipFileAccessor(String drmType, String zipPath, String deviceID, String license, String strFileType) throws Exception 
	{	
		if(drmType.equals("NONE"))
		{
			this.drmType = drmType;
			this.zipPath = zipPath;
		}//end NONE
		else if(drmType.equals("INNODRM"))
		{
			this.drmType = drmType;
			this.zipPath = zipPath;
			
			InnoDrmJni.innodrmInitializeForUseRtn rtn = new InnoDrmJni.innodrmInitializeForUseRtn();
			long errCode = InnoDrmWrapper.innodrmInitializeForUse("", deviceID, license, strFileType, rtn);
			if(0 != errCode)  throw new Exception("innodrm init fail");
		}//end INNODRM
		else if(drmType.equals("MOADRM"))
		{
			this.drmType = drmType;
			this.zipPath = zipPath;
			
			zip = new ZipFile(new File(zipPath), "EUC-KR");							

			String strEncryptionInfo = new String(this.getNoneDrmFileByte("META-INF/encryption.xml"));
			MoaDrmJni.moadrmInitializeForUseRtn rtn = new MoaDrmJni.moadrmInitializeForUseRtn();
			long errCode = MoaDrmWrapper.moadrmInitializeForUse(strEncryptionInfo, deviceID, license, strFileType, rtn);
			if(0 != errCode)
			{
				if(AbookaDrmErrorMessageUtil.IsExpireTermErrorCode(errCode)){
					throw new AbookaDrmTermExpireException("moadrm init fail expire");
				}
				throw new Exception("moadrm init fail");
			}
			
			// 이 생성자에서는 갱신된 라이선스를 저장하지 않는다.
			if(rtn.IsSaveLicense_New)
			{
			}
					
		}//end MOADRM
		else if(drmType.equals("OM"))
		{
			this.drmType = drmType;
			this.zipPath = zipPath;
		}//end OM 	
		else
		{
			throw new Exception("drm type fail");
		}		
	}
	
	
	/**
	 * Closes the archive when the object is collected, in case onDestory was not called earlier.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		onDestory();
	}

	/**
	 * Closes the shared archive. Nulling the field makes a second call do nothing, and a close
	 * failure is printed rather than rethrown.
	 */
	public void onDestory()
	{		
		try{
			if(zip != null){
				zip.close();
				zip = null;
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}


	/**
	 * Returns the bytes to decode for entry `path`. For INNODRM, only names ending in .jpg, .gif,
	 * .png or .bmp are decrypted, compared in lower case, so "IMG/P01.JPG" is decrypted. For
	 * MOADRM, entries the library reports as encrypted are decrypted. All other bytes are returned
	 * unchanged. Errors are logged and rethrown.
	 */
	public byte[] getConvertByte(Context ctx, String path, byte[] byteArray) throws Exception
	{
		try
		{
			
			if(drmType.equals("NONE"))
			{
				//do nothing.
			}//end none
			else if(drmType.equals("INNODRM"))
			{
				String temp = path.toLowerCase();
				if(temp.endsWith(".jpg") || temp.endsWith(".gif") || temp.endsWith(".png") || temp.endsWith(".bmp"))
				{
					InnoDrmJni.innodrmDecryptMemRtn rtn = new InnoDrmJni.innodrmDecryptMemRtn();
					long errCode = InnoDrmWrapper.innodrmDecryptMem(byteArray, rtn);
					if(0 != errCode)  throw new Exception("file decrypt fail");
									
					byteArray = rtn.arrDecryptData;
				}//end if
			}//end innodrm
			else if(drmType.equals("MOADRM"))
			{
				if(MoaDrmWrapper.moadrmIsEncrypt(path))
				{
					MoaDrmJni.moadrmDecryptMemRtn rtn = new MoaDrmJni.moadrmDecryptMemRtn();
					long errCode = MoaDrmWrapper.moadrmDecryptMem(byteArray, rtn);
					if(0 != errCode)  throw new Exception("file decrypt fail");
					
					byteArray = rtn.arrDecryptData;
				}				
			}//end moadrm
			else if(drmType.equals("OM"))
			{
				//do nothing
			}
			else
			{
				throw new Exception("drmType error");
			}
									
			return byteArray;
			
		}//end try
		catch(Exception ex)
		{
			InnExceptionLog.LogStackTrace(ex);
			throw ex;
		}
	}

	/**
	 * isCheckBug_createScaledBitmap is static and shared by every instance. Once it becomes true,
	 * no getBitmap method recycles its source bitmap again for the rest of the process.
	 */
	static final int BUFFER_SIZE = 1024;	
	private static boolean isCheckBug_createScaledBitmap = false; 
	/**
	 * Builds comic page currentComicCount: position to entry, bytes, conversion, decode, then the
	 * whole image or a half. Any exception is printed and the method returns null, unlike the
	 * photo variants, which rethrow.
	 */
	public Bitmap getBitmapComic(Context ctx, int currentComicCount, List <AbookaImageFileInfo> imageFileInfo) throws Exception
	{
		InputStream zis = null;
		ByteArrayOutputStream bos = null;
		Bitmap bmpOri = null;
		Bitmap bmpRtn = null;
		NAVI_POS_RTN rtn = null;
		
		try{			
			rtn = getPositionComic(currentComicCount, imageFileInfo);
					
			// Looks up the exact entry name with no case folding, unlike getNoneDrmFileByte.
			zentry = zip.getEntry(rtn.path);
			
			String fileNameToUnzip = zentry.getName();
			zis = zip.getInputStream(zentry);			
			bos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[BUFFER_SIZE];
            int len1;            
            while ((len1 = zis.read(buffer)) != -1) 
            {
            	if(len1 == 0) break;
            	bos.write(buffer, 0, len1);
            }
            
            byte[] realByte = this.getConvertByte(ctx, fileNameToUnzip, bos.toByteArray());
            
            // If decoding yields null, the next call throws, and the catch turns the result into
            // null.
            bmpOri = BitmapFactory.decodeStream(new ByteArrayInputStream(realByte));
            bmpRtn = Bitmap.createScaledBitmap(bmpOri, bmpOri.getWidth(), bmpOri.getHeight(), true);
            
            // Half widths use integer division. For a width of 1001, the left half is 500 px from
            // x=0 and the right half is 500 px from x=500, so the last column is dropped.
            if(rtn.isSinglePage)
            {
				bmpRtn = Bitmap.createScaledBitmap(bmpOri, bmpOri.getWidth(), bmpOri.getHeight(), true);
            }
            else if(rtn.isLeft)
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, 0, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
            }
            else
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, bmpOri.getWidth()/2, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
            }
        
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			bmpRtn = null;
		}
		finally
		{
			if(bos != null) bos.close();
			if(zis != null) zis.close();
			
			// Android's createBitmap and createScaledBitmap may hand back the source object itself
			// when nothing changes. Recycling the original would then also recycle the result. The
			// inner check detects that case, turns recycling off for good, and rebuilds the page.
			// The nested call finds the flag set and skips this block, so it recurses only once.
			if(!isCheckBug_createScaledBitmap) // isCheckBug_createScaledBitmap false일 경우에만 recycle 한다.
			{
				if (bmpOri != null && !bmpOri.isRecycled()) 
				{ 
					bmpOri.recycle(); 
					bmpOri = null; 
					
					// 원본과 함께 결과 비트맵까지 recycle된 경우, recycle을 끄고 다시 생성한다.
					if (bmpRtn != null && bmpRtn.isRecycled())
					{ 
							isCheckBug_createScaledBitmap = true;
							
							bmpRtn = getBitmapComic(ctx, currentComicCount, imageFileInfo);
							
							return bmpRtn;
					}
				}
			}
			
		}
		
		return bmpRtn;
	}
	
	
	/**
	 * Builds photo page currentPhotoCount. getPositionPhoto always marks the position as single,
	 * so the whole image is returned. Exceptions are printed and rethrown, and recycling follows
	 * the same rules as getBitmapComic.
	 */
	public Bitmap getBitmapPhoto(Context ctx, int currentPhotoCount, List <AbookaImageFileInfo> imageFileInfo) throws Exception
	{
		InputStream zis = null;
		ByteArrayOutputStream bos = null;
		Bitmap bmpOri = null;
		Bitmap bmpRtn = null;
		NAVI_POS_RTN rtn = null;
		
		try{
			rtn = getPositionPhoto(currentPhotoCount, imageFileInfo);
				
			zentry = zip.getEntry(rtn.path);			
			String fileNameToUnzip = zentry.getName();
			zis = zip.getInputStream(zentry);
			
			bos = new ByteArrayOutputStream();						
			final byte[] buffer = new byte[BUFFER_SIZE];
            int len1;            
            while ((len1 = zis.read(buffer)) != -1) 
            {
            	if(len1 == 0) break;
            	bos.write(buffer, 0, len1);
            }
            byte[] realByte = this.getConvertByte(ctx, fileNameToUnzip, bos.toByteArray());
            
            bmpOri = BitmapFactory.decodeStream(new ByteArrayInputStream(realByte));
            
            if(rtn.isSinglePage)
            {
				bmpRtn = Bitmap.createScaledBitmap(bmpOri, bmpOri.getWidth(), bmpOri.getHeight(), true);
            }
            else if(rtn.isLeft)
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, 0, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
            }
            else
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, bmpOri.getWidth()/2, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
            }
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			bmpRtn = null;
			throw ex;
		}
		finally
		{
			if(bos != null) bos.close();
			if(zis != null) zis.close();
			
			if(!isCheckBug_createScaledBitmap) // isCheckBug_createScaledBitmap false일 경우에만 recycle 한다.
			{
				if (bmpOri != null && !bmpOri.isRecycled())
				{
					bmpOri.recycle();
					bmpOri = null;
					
					// Same recycle detection as the comic reader: once the flag is set, the page
					// is rebuilt a single time without recycling.
					if (bmpRtn != null && bmpRtn.isRecycled())
					{
						isCheckBug_createScaledBitmap = true;
						bmpRtn = getBitmapPhoto(ctx, currentPhotoCount, imageFileInfo);
					}
				}
			}
		}
		
		return bmpRtn;
	}
	
	
	/**
	 * Reads the same entry as getBitmapPhoto but ignores the position's half flags. It crops the
	 * left or right half according to the isLeft argument. When invert is set, only the left half
	 * is mirrored.
	 */
	public Bitmap getBitmapPhoto2(Context ctx, int currentPhotoCount, boolean isLeft, boolean invert, List <AbookaImageFileInfo> imageFileInfo) throws Exception
	{
		InputStream zis = null;
		ByteArrayOutputStream bos = null;
		Bitmap bmpOri = null;
		Bitmap bmpRtn = null;
		NAVI_POS_RTN rtn = null;
		// A scale of -1 on x and 1 on y flips the image horizontally, mirroring it across the
		// vertical axis.
		float[] mirrorY = new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1}; // mirrorY
		Matrix matrix = new Matrix();
		
		
		try{
			rtn = getPositionPhoto(currentPhotoCount, imageFileInfo);
				
			zentry = zip.getEntry(rtn.path);			
			String fileNameToUnzip = zentry.getName();
			
			zis = zip.getInputStream(zentry);
			
			bos = new ByteArrayOutputStream();						
			final byte[] buffer = new byte[BUFFER_SIZE];
            int len1;            
            while ((len1 = zis.read(buffer)) != -1) 
            {
            	if(len1 == 0) break;
            	bos.write(buffer, 0, len1);
            }
            byte[] realByte = this.getConvertByte(ctx, fileNameToUnzip, bos.toByteArray());
            
            bmpOri = BitmapFactory.decodeStream(new ByteArrayInputStream(realByte));
            if(isLeft)
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, 0, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
				if(invert)
				{
					matrix.setValues(mirrorY);
					// Applies the mirror with filtering, producing a new bitmap of the same size.
					bmpRtn = Bitmap.createBitmap(bmpRtn, 0, 0, bmpRtn.getWidth(), bmpRtn.getHeight(), matrix, true);
				}
            }
            else
            {
				bmpRtn = Bitmap.createBitmap(bmpOri, bmpOri.getWidth()/2, 0, bmpOri.getWidth()/2, bmpOri.getHeight());
            }
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			bmpRtn = null;
			throw ex;
		}
		finally
		{
			if(bos != null) bos.close();
			if(zis != null) zis.close();
			
			if(!isCheckBug_createScaledBitmap) // isCheckBug_createScaledBitmap false일 경우에만 recycle 한다.
			{
				if (bmpOri != null && !bmpOri.isRecycled()) 
				{ 
							bmpOri.recycle(); 
							bmpOri = null; 
							
							if (bmpRtn != null && bmpRtn.isRecycled())
							{ 
									isCheckBug_createScaledBitmap = true;
									
									bmpRtn = getBitmapPhoto2(ctx, currentPhotoCount, isLeft, invert, imageFileInfo);
									
							}
				}
			}
			
		}
		
		return bmpRtn;
	}
	
	
	
	/**
	 * Returns an entry's raw bytes without decryption. It scans every entry and takes the first
	 * whose lower-cased name equals the lower-cased path. It sets the shared zentry and throws if
	 * no entry matches.
	 */
	public byte[] getNoneDrmFileByte(String path) throws Exception
	{
		InputStream zis = null;
		ByteArrayOutputStream bos = null;
		byte[] result = null;
		
		try{

			String pathLower = path.toLowerCase();
			
			zentry = null;
			Enumeration<?> e = zip.getEntries();
			while (e.hasMoreElements()) 
			{
				ZipEntry zentryTemp = (ZipEntry) e.nextElement();			
				if(pathLower.equals(zentryTemp.getName().toLowerCase()))
				{
					zentry = zentryTemp;
					break;
				}				
			}//end while
						
			if(zentry == null) throw new Exception(path + " file not found ");

			zis = zip.getInputStream(zentry);
			bos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[BUFFER_SIZE];
            int len1;            
            while ((len1 = zis.read(buffer)) != -1) 
            {
            	if(len1 == 0) break;
            	bos.write(buffer, 0, len1);
            }      
            result = bos.toByteArray();
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			if(bos != null) bos.close();
			if(zis != null) zis.close();
		}
		
		return result;
	}
	
	
	/**
	 * Opens a separate ZipFile on zipPath, so it works even when the `zip` field is null; the
	 * local variable shadows the field and is closed in finally. It returns the stored spelling of
	 * a name matched ignoring case, for example "images/a.jpg" gives "Images/A.JPG", and returns
	 * "" when nothing matches.
	 */
	public String getPathInZip_IgnoreCase(String path) throws Exception
	{
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(new File(zipPath), "EUC-KR");
			path = path.toLowerCase();			
			Enumeration<?> e = zip.getEntries();
			while (e.hasMoreElements()) 
			{
				ZipEntry zentryTemp = (ZipEntry) e.nextElement();			
				if(path.equals(zentryTemp.getName().toLowerCase()))
				{
					return zentryTemp.getName();	
				}				
			}//end while
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			if(zip != null)	zip.close();
		}
		
		return "";
		
	}
	
	
	
	
	/**
	 * Adds up each file's count (1 for a single image, 2 for a spread) until the running sum
	 * reaches the position. With counts [1,2,2]: position 1 gives sum 1, a single page. Position 2
	 * gives sum 3, greater than 2, so it is the second file's left half. Position 3 gives sum 3,
	 * equal, so it is the second file's right half. If no file is reached, path stays "".
	 */
	public NAVI_POS_RTN getPositionComic(int currentComicPos, List <AbookaImageFileInfo> imageFileInfo) throws Exception
	{
		try
		{
			NAVI_POS_RTN rtn = new NAVI_POS_RTN();
			if(currentComicPos < 0 || currentComicPos > fd.totalComicCount) throw new Exception("invalid pos");
			
			int sum = 0;
			for(int i = 0 ; i < imageFileInfo.size() ; i++)
			{
				AbookaImageFileInfo fi = imageFileInfo.get(i);
				sum = sum + fi.count;
				
				if(sum == currentComicPos)
				{
					rtn.path = fi.path;
					if(fi.count == 1){
						rtn.isSinglePage = true;
						rtn.isLeft = true;
					}
					else{
						rtn.isSinglePage = false;
						rtn.isLeft = false;
					}
					break;
				}
				else if(sum > currentComicPos)
				{
					rtn.path = fi.path;
			
					rtn.isSinglePage = false;
					rtn.isLeft = true;
					
					break;
				}				
			}//end for
			// 이미지 path와 양면/단면 여부를 반환

			if(fd.isReverse){
				rtn.isLeft = !rtn.isLeft;
			}
						
			return rtn;
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	/**
	 * Treats the position as a 1-based file index, so photo n is the nth list entry shown whole.
	 * Position 0 or a position past the list matches nothing and leaves path "".
	 */
	public NAVI_POS_RTN getPositionPhoto(int currentPhotoPos, List <AbookaImageFileInfo> imageFileInfo) throws Exception
	{
		try
		{
			NAVI_POS_RTN rtn = new NAVI_POS_RTN();
			if(currentPhotoPos < 0 || currentPhotoPos > fd.totalPhotoCount) throw new Exception("invalid pos");
			
			int page = 0;
			int sum = 0;
			for(int i = 0 ; i < imageFileInfo.size() ; i++)
			{
				AbookaImageFileInfo fi = imageFileInfo.get(i);
				sum = sum + fi.count;
				page++;
				
				if(page == currentPhotoPos)
				{
					rtn.path = fi.path;
					rtn.isSinglePage = true;
					rtn.isLeft = false;
				
					break;
				}
			}
									
			return rtn;
		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Returns the 1-based file index holding a comic position, accumulating counts over
	 * fd.mapComicPageInfo. With counts [1,2,2], comic 2 reaches sum 3 at file 2 and returns 2, and
	 * comic 5 returns 3. It returns -1 if the sum never reaches the position.
	 */
	public int covertComicToPhoto(int currentComicCount) throws Exception
	{
		int retPage = -1;
		try
		{
			if(currentComicCount < 0 || currentComicCount > fd.totalComicCount) throw new Exception("invalid pos");
			
			int page = 0;
			int sum = 0;
			for(int i = 0 ; i < fd.mapComicPageInfo.size() ; i++)
			{
				AbookaImageFileInfo fi = fd.mapComicPageInfo.get(i);
				sum = sum + fi.count;
				page++;
				
				if(sum == currentComicCount)
				{
					return page;
				}
				else if(sum > currentComicCount)
				{
					return page;
				}				
			}
			
			return retPage;

		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Inverse of covertComicToPhoto: maps a file index back to a comic position, the cumulative
	 * sum for a single image. With counts [1,2,2], photo 1 returns 1 and photo 3 returns 4. It
	 * returns -1 when the index is past the list, including 0.
	 */
	public int covertPhotoToComic(int currentPhotoCount) throws Exception
	{
		int retPage = -1;
		try
		{
			if(currentPhotoCount < 0 || currentPhotoCount > fd.totalPhotoCount) throw new Exception("invalid pos");
			
			int page = 0;
			int sum = 0;
			for(int i = 0 ; i < fd.mapComicPageInfo.size() ; i++)
			{
				AbookaImageFileInfo fi = fd.mapComicPageInfo.get(i);
				sum = sum + fi.count;
				page++;
				
				if(currentPhotoCount == page)
				{
					if(fi.count == 1){
						return sum; 
					}
					else{
						// 이미지가 2개(양면)일 경우, 첫 번째 페이지 위치(sum - 1)를 반환한다.
						return sum - 1;
					}
				}				
			}
			
			return retPage;

		}//end try
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
}
