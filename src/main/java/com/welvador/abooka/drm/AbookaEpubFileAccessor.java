/*
 * Reads files of an unzipped EPUB for the reader, decrypting DRM-protected markup on demand. The
 * constructor takes a DRM type and makes sure the unzip folder ends with a separator. For INNODRM
 * and MOADRM it also initializes the native library from meta-inf/encryption.xml with the token,
 * license and book type, and that must succeed before getReadFile can decrypt. getReadFile asks
 * the library whether a path is encrypted and decrypts only xml and html names, reading other
 * files as raw bytes; AbookaEpubFileConverter decrypts the remaining encrypted files in place.
 */
package com.welvador.abooka.drm;

import android.content.Context;

import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.epub.InnEpub_FileAccessor;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.innodrmlib.InnoDrmJni;
import com.welvador.innodrmlib.InnoDrmWrapper;
import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;

public class AbookaEpubFileAccessor extends InnEpub_FileAccessor
{
	private static final String TAG = "inno";
	private static String CLASS = "AbookaEpubFileAccessor";
	private static boolean D = false;
	
    /**
     * AbookaEpubFileConverter reads these public fields directly; for every accepted type
     * unzipPath ends with File.separator, so stripping it from a full path leaves a book-relative
     * path.
     */
    public String drmType = "";
	public String unzipPath = "";
	/**
	 * Stored only for the KM type; the INNODRM and MOADRM branches pass the license straight to
	 * native initialization instead.
	 */
	public String license = "";
	 
	/**
	 * For example, an unzipPath of "/sdcard/book" is stored as "/sdcard/book/"; an unlisted
	 * drmType throws "drm type fail".
	 */
	public AbookaEpubFileAccessor( String drmType, String unzipPath, String idToken, String license, String intent_bookType ) throws Exception
	{
         if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_NONE))
         {
                 this.drmType = drmType;
                 if(!unzipPath.endsWith(File.separator))
                         unzipPath += File.separator;
                 this.unzipPath = unzipPath;
         }
         else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_KPC_TALSARA))
         {
        	 this.drmType = drmType;
             if(!unzipPath.endsWith(File.separator))
            	 unzipPath += File.separator;
        	 
             this.unzipPath = unzipPath;
             this.license = license;
         }
         else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_INNODRM))
         {
        	 this.drmType = drmType;
             if(!unzipPath.endsWith(File.separator))
            	 unzipPath += File.separator;
        	 
             this.unzipPath = unzipPath;
            
             // The whole encryption.xml under the lowercase meta-inf folder becomes one string
             // handed to native initialization.
             String strEncryptionInfo = new String( InnFileUtil.ReadFile( unzipPath + "meta-inf/encryption.xml" ) );
      		 InnoDrmJni.innodrmInitializeForUseRtn rtn = new InnoDrmJni.innodrmInitializeForUseRtn();
      		 // Any nonzero return aborts construction; rtn is not read afterwards in this branch.
      		 long errorCode = InnoDrmWrapper.innodrmInitializeForUse( strEncryptionInfo, idToken, license, intent_bookType, rtn ); 
      		 if( errorCode != 0 ) 
      	  	 {
      			 throw new Exception( "innodrm init fail" );
      		 }
         }
         else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_MOADRM))
         {
        	 this.drmType = drmType;
             if(!unzipPath.endsWith(File.separator))
            	 unzipPath += File.separator;
        	 
             this.unzipPath = unzipPath;
            
             String strEncryptionInfo = new String( InnFileUtil.ReadFile( unzipPath + "meta-inf/encryption.xml" ) );
      		 MoaDrmJni.moadrmInitializeForUseRtn rtn = new MoaDrmJni.moadrmInitializeForUseRtn();
      		 long errorCode = MoaDrmWrapper.moadrmInitializeForUse( strEncryptionInfo, idToken, license, intent_bookType, rtn ); 
      		 
      		 // On a nonzero return, the two expiry codes get the dedicated exception so callers
      		 // can report an expired term; every other code gets a generic Exception.
      		 if( errorCode != 0 ) 
      	  	 {
      			 if( AbookaDrmErrorMessageUtil.IsExpireTermErrorCode(errorCode) )
      			 {
      				 throw new AbookaDrmTermExpireException( "moadrm init fail expire" );
      			 }
      			 else
      			 {
      				 throw new Exception( "moadrm init fail" );
      			 }
      		 }
      		 
      		 if(rtn.IsSaveLicense_New)
      		 {
      		 }
      		 
         }
         else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_OPMS_TALSARA)) // opms 마크애니 
         {
        	 this.drmType = drmType;
             if(!unzipPath.endsWith(File.separator))
            	 unzipPath += File.separator;
        	 
             this.unzipPath = unzipPath;
         }
         else
         {
                 throw new Exception( "drm type fail" );
         }
	}
	
	@Override
	public String getReadFile(Context context, String testfilepath) throws Exception 
	{
		try
		{
			String strContent = "";
			
			if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_NONE))
			{
			        strContent = new String(InnFileUtil.ReadFile(testfilepath));
			}
			else if( drmType.equals(AbookaDrmTypeConst.DRM_TYPE_KPC_TALSARA ) )
			{
			        strContent = new String(InnFileUtil.ReadFile(testfilepath));
			}
			else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_INNODRM))
	        {
	        	// Strips the unzip folder to get the in-book path the library checks, e.g.
	        	// "/sdcard/book/OEBPS/ch1.xhtml" becomes "OEBPS/ch1.xhtml"; decryption itself
	        	// still takes the full path.
	        	String sTestFilePath = testfilepath.replace( unzipPath, "" );
 
	            // DRM 파일 검사
	    		boolean isEncryptFile = InnoDrmWrapper.innodrmIsEncrypt( sTestFilePath ); 
	    		if(isEncryptFile)
	    		{
	    			String sFileName = InnFilePathUtil.GetFileNameFromPath( sTestFilePath ).toLowerCase();
	    			
	    			// Only markup is decrypted here; the "htm" test has no dot, so it matches
	    			// ".htm" and any name ending in those letters. Encrypted non-markup files are
	    			// read raw, which gives plain content only after the converter has decrypted
	    			// them in place.
	    			if( sFileName.endsWith( ".xml" ) || sFileName.endsWith( ".xhtml" ) || sFileName.endsWith( ".html" ) || sFileName.endsWith( "htm" ) )
	    			{ // xml, html 파일
	    				InnoDrmJni.innodrmFileDecryptRtn rtn = new InnoDrmJni.innodrmFileDecryptRtn(); 
		    			// DRM 복호화
	    			 	long errorCode = InnoDrmWrapper.innodrmFileDecrypt( testfilepath, rtn ) ;
		    			if( 0 != errorCode )
		    			{
		    				throw new Exception( "file decrypt fail" );
		    			}
					
					// The decrypted bytes are decoded with the platform default charset, which is
					// UTF-8 on Android.
					strContent = new String(rtn.arrDecryptData);
		    		}
		    		else
		    		{ // xml, html 이 아닌 파일
		    			strContent = new String(InnFileUtil.ReadFile(testfilepath));
		    		}
	    		}
	    		else
	    		{
	    			strContent = new String(InnFileUtil.ReadFile(testfilepath));
	    		}
	        }
			else if(drmType.equals(AbookaDrmTypeConst.DRM_TYPE_MOADRM))
	        {
	        	String sTestFilePath = testfilepath.replace( unzipPath, "" );
 
	            // DRM 파일 검사
	    		boolean isEncryptFile = MoaDrmWrapper.moadrmIsEncrypt( sTestFilePath ); 
	    		if(isEncryptFile)
	    		{
	    			String sFileName = InnFilePathUtil.GetFileNameFromPath( sTestFilePath ).toLowerCase();
	    			
	    			if( sFileName.endsWith( ".xml" ) || sFileName.endsWith( ".xhtml" ) || sFileName.endsWith( ".html" ) || sFileName.endsWith( "htm" ) )
	    			{ // xml, html 파일
		    			MoaDrmJni.moadrmFileDecryptRtn rtn = new MoaDrmJni.moadrmFileDecryptRtn(); 
		    			// DRM 복호화
	    			 	long errorCode = MoaDrmWrapper.moadrmFileDecrypt( testfilepath, rtn ) ;
		    			if( 0 != errorCode )
		    			{
		    				throw new Exception( "file decrypt fail" );
		    			}
					
					strContent = new String(rtn.arrDecryptData);
		    		}
		    		else
		    		{ // xml, html 이 아닌 파일
		    			strContent = new String(InnFileUtil.ReadFile(testfilepath));
		    		}
	    		}
	    		else
	    		{
	    			strContent = new String(InnFileUtil.ReadFile(testfilepath));
	    		}
	        }
			else if( drmType.equals(AbookaDrmTypeConst.DRM_TYPE_OPMS_TALSARA ) )
			{
				strContent = new String(InnFileUtil.ReadFile(testfilepath));
			}
			else
			{
				// Reachable only if the public drmType field was changed after construction, since
				// the constructor rejects other values.
				throw new Exception( "drmType error" );
			}
			
			return strContent;
			
		}
		catch(Exception ex)
		{
			// Every failure is logged with its stack trace and rethrown unchanged.
			InnExceptionLog.LogStackTrace( ex );
			throw ex;
		}
	}


}
