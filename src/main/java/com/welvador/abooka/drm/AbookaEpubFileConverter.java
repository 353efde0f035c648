/*
 * Prepares an unzipped INNODRM or MOADRM EPUB by decrypting in place every encrypted file that is
 * not xml or html, leaving markup for AbookaEpubFileAccessor to decrypt on read.
 * CovertForAbookaLib first walks the folder tree to count files and sends a starting progress
 * message. It then walks the tree again, converting file by file and posting total and current
 * counts to the handler for each file. The counts live in static fields shared by both walks and
 * reset at each call, and each step checks mThreadStop for cancellation.
 */
package com.welvador.abooka.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.common.util.InnThreadStopDataUtil;
import com.welvador.innodrmlib.InnoDrmJni;
import com.welvador.innodrmlib.InnoDrmWrapper;
import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.util.HashMap;

public class AbookaEpubFileConverter 
{
	private static final String TAG = "inno";
	private static String CLASS = "AbookaFileConverter";
	private static boolean D = false;

	/**
	 * Keys of the HashMap sent as msg.obj with what set to 0; a receiver reads both counts to show
	 * progress.
	 */
	public static final String MSG_TOTAL_FILE_COUNT = "TOTAL_FILE_COUNT";
	public static final String MSG_CURRENT_FILE_COUNT = "CURRENT_FILE_COUNT";
 	/**
 	 * Static progress counters; with three files the handler sees total/current pairs 3/0, then
 	 * 3/1, 3/2 and 3/3.
 	 */
 	private static int n4FileTotalCount = 0;
	private static int n4FileCurrentCount = 0;
	
	/**
	 * The accessor must have been constructed for the same folder so the DRM library is already
	 * initialized. Returns true at once for NONE, and false for the KM and OM types, which are not
	 * converted.
	 */
	public static boolean CovertForAbookaLib( Context context, AbookaEpubFileAccessor readIntent, Handler handler, InnThreadStopDataUtil mThreadStop ) throws Exception
	{
		boolean isSuccess = false;
		
		try
		{
			if(readIntent.drmType.equals(AbookaDrmTypeConst.DRM_TYPE_INNODRM) ||
			   readIntent.drmType.equals(AbookaDrmTypeConst.DRM_TYPE_MOADRM) 
			)
			{
				// 파일 갯수 구하기
					n4FileTotalCount = 0;
					n4FileCurrentCount = 0;
					// Counting finishes before conversion so every progress message carries the
					// final total.
					if( getFileCount(readIntent.unzipPath, readIntent.unzipPath, handler, mThreadStop) )
					{
						HashMap<String, Object> sendParam = new HashMap<String, Object>();
						sendParam.put( MSG_TOTAL_FILE_COUNT, n4FileTotalCount );
						sendParam.put( MSG_CURRENT_FILE_COUNT, n4FileCurrentCount );
						Message msg = new Message();
						msg.what = 0;
						msg.obj = sendParam;
						handler.sendMessage(msg);
						
						isSuccess = convert(readIntent.drmType, readIntent.unzipPath, readIntent.unzipPath, handler, mThreadStop );
					}
					else
					{
						isSuccess = false;
					}
			}
			
			else if(readIntent.drmType.equals(AbookaDrmTypeConst.DRM_TYPE_NONE))
			{
				isSuccess = true;
			}
		}
		catch(Exception ex)
		{
			InnExceptionLog.LogStackTrace( ex );
			throw ex;
		}
		
		return isSuccess;
	}
	
	/**
	 * Adds every regular file below pathFolder to n4FileTotalCount recursively; if pathFolder is
	 * itself a file it returns false, and that false propagates up so the conversion is skipped.
	 */
	private static boolean getFileCount( String pathFolder, String rootPath, Handler handler, InnThreadStopDataUtil mThreadStop ) throws Exception
	{
		try
		{
			mThreadStop.checkCancel();
			
			File file = new File(pathFolder);
			
			if( !file.isFile() )
			{
				File[] childFileList = file.listFiles();
				
				boolean b = false;
				for( File childFile : childFileList )
				{
					if( childFile.isDirectory())
					{
						b = getFileCount( childFile.getAbsolutePath(), rootPath, handler, mThreadStop );
						
						if( !b )
						{
							return false;
						}
					}
					else
					{
						n4FileTotalCount++;
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			Log.e( TAG, String.valueOf( ex.getMessage() ) );
			throw ex;
		}
		
		return true;
	}
	
	/**
	 * Visits the same files as getFileCount, so the current count rises once per counted file; the
	 * first failed file stops the walk and returns false without touching later files.
	 */
	private static boolean convert( String drmType, String pathFolder, String rootPath, Handler handler, InnThreadStopDataUtil mThreadStop ) throws Exception
	{
		try
		{
			mThreadStop.checkCancel();
			
			File file = new File(pathFolder);
			
			if( !file.isFile() )
			{
				File[] childFileList = file.listFiles();
				
				boolean b = false;
				for( File childFile : childFileList )
				{
					if( childFile.isDirectory())
					{
						b = convert( drmType, childFile.getAbsolutePath(), rootPath, handler, mThreadStop );
						
						if( !b )
						{
							return false;
						}
					}
					else
					{
						b = filecovert( drmType, childFile.getAbsolutePath(), rootPath, handler, mThreadStop );
						if(!b)
						{
							return false;
						}
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			Log.e( TAG, String.valueOf( ex.getMessage() ) );
			throw ex;
		}
		
		return true;
	}
	
	private static boolean filecovert( String drmType, String path, String rootPath, Handler handler, InnThreadStopDataUtil mThreadStop ) throws Exception
	{
		try
		{
			mThreadStop.checkCancel();
			// Incremented before the work so the message reports the file now being processed.
			n4FileCurrentCount++;
		
			HashMap<String, Object> sendParam = new HashMap<String, Object>();
			sendParam.put( MSG_TOTAL_FILE_COUNT, n4FileTotalCount );
			sendParam.put( MSG_CURRENT_FILE_COUNT, n4FileCurrentCount );
			Message msg = new Message();
			msg.what = 0;
			msg.obj = sendParam;
			handler.sendMessage(msg);
			
			boolean isFileSuccess = false;
			String testfilepath = path;
			// rootPath ends with a separator, so this yields the book-relative path the library
			// checks, e.g. "OEBPS/images/c.jpg".
			String testfilepathInside = path.replace( rootPath, "" );
			
			if(D)Log.d( TAG, CLASS + ", covert try : " + testfilepath);
			
			if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_INNODRM) )
			{
				// DRM 검사
				boolean isEncFile = InnoDrmWrapper.innodrmIsEncrypt( testfilepathInside );
				
		    	if( isEncFile ) 
			    {
		    		String sFileName = InnFilePathUtil.GetFileNameFromPath( testfilepath ).toLowerCase();
		    		
					// This is the inverse of the accessor's test: only non-markup encrypted files
					// are decrypted here, and markup stays encrypted on disk.
					if( !sFileName.endsWith( ".xml" ) && !sFileName.endsWith( ".xhtml" ) && !sFileName.endsWith( ".html" ) && !sFileName.endsWith( "htm" ) )
					{ // xml, html 이 아닌 파일
						InnoDrmJni.innodrmFileDecryptRtn rtn = new InnoDrmJni.innodrmFileDecryptRtn();
					    // 복호화
						long errorCode = InnoDrmWrapper.innodrmFileDecrypt( testfilepath, rtn );
						if(errorCode != 0)
						{
							isFileSuccess = false;
						}
						else
						{
							// The original is deleted before the decrypted bytes are written to
							// the same path; a failed decrypt leaves the file untouched and
							// returns false.
							File resave = new File( path );
							resave.delete();
							InnFileUtil.WriteFile( path, rtn.arrDecryptData );
							isFileSuccess = true;
							if(D)Log.d( TAG, CLASS + ", covert dec : " + testfilepath + ", size : " +  rtn.arrDecryptData.length);
						}
					}
					else
					{ // xml, html 파일
						isFileSuccess = true;
					}
			    }
		    	else
		    	{ // 암호화 되지 않은 파일
		    		isFileSuccess = true;
		    	}
			}
			else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_MOADRM) )
			{
				// DRM 검사
				boolean isEncFile = MoaDrmWrapper.moadrmIsEncrypt( testfilepathInside );
				
		    	if( isEncFile ) 
			    {
		    		String sFileName = InnFilePathUtil.GetFileNameFromPath( testfilepath ).toLowerCase();
		    		
					if( !sFileName.endsWith( ".xml" ) && !sFileName.endsWith( ".xhtml" ) && !sFileName.endsWith( ".html" ) && !sFileName.endsWith( "htm" ) )
					{ // xml, html 이 아닌 파일
						MoaDrmJni.moadrmFileDecryptRtn rtn = new MoaDrmJni.moadrmFileDecryptRtn();
					    // 복호화
						long errorCode = MoaDrmWrapper.moadrmFileDecrypt( testfilepath, rtn );
						if(errorCode != 0)
						{
							isFileSuccess = false;
						}
						else
						{
							File resave = new File( path );
							resave.delete();
							InnFileUtil.WriteFile( path, rtn.arrDecryptData );
							isFileSuccess = true;
							if(D)Log.d( TAG, CLASS + ", covert dec : " + testfilepath + ", size : " +  rtn.arrDecryptData.length);
						}
					}
					else
					{ // xml, html 파일
						isFileSuccess = true;
					}
			    }
		    	else
		    	{ // 암호화 되지 않은 파일
		    		isFileSuccess = true;
		    	}
			}
			else
			{
				// Other types count as success, though CovertForAbookaLib reaches this method only
				// for INNODRM and MOADRM.
				isFileSuccess = true;
			}
			
			return isFileSuccess;
		}
		catch(Exception ex)
		{
			// Failures are logged with their stack trace and rethrown, ending both recursive
			// walks.
			InnExceptionLog.LogStackTrace( ex );
			throw ex;
		}

	}
	
}
