/*
 * Declares the Java side of a native library: static native entry points that return a long status
 * code, which the wrapper treats as success when 0, plus small holder classes. The holders are
 * passed as the last argument so the native side can hand back byte arrays and counts. The string
 * constants pick which item innodrmProcessResult reports. The library is loaded in a static
 * initializer, so it is in place before any native method here runs.
 */
package com.welvador.innodrmlib;

public class InnoDrmJni 
{
	/**
	 * Keys passed as strFieldName to innodrmProcessResult; InnoDrmWrapper requests them in this
	 * order, with one native call per key.
	 */
	static public final String kInnoDrmProcessResultUUID = "UUID";
	static public final String kInnoDrmProcessResultFileType = "F_TYPE";
	static public final String kInnoDrmProcessResultDownloadUrl = "DOWN_URL";
	static public final String kInnoDrmProcessResultDrmOrderCode = "DRM_ORD";
	static public final String kInnoDrmProcessResultSellerName = "S_NAME";
	static public final String kInnoDrmProcessResultSellerUrl = "S_URL";
	static public final String kInnoDrmProcessResultSellerTicket = "S_TICKET";
	static public final String kInnoDrmProcessResultSellerOrderCode = "S_ORD";
	static public final String kInnoDrmProcessResultSellerAuthUrl = "S_AUTH_URL";
	
	static {
		// Runs once, when the class is initialized; a caught Exception is only printed, and class
		// setup carries on.
		try {
			System.loadLibrary("innodrm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final String TAG = "innodrm";
	private final String CLASS = "InnoDrmJni";
	private final boolean D = true;
	
	public static native void  innodrmFinalize();	
	
	/**
	 * Returns a status code; InnoDrmWrapper.innodrmProcess passes it back to its caller unchanged.
	 */
	public static native long  innodrmProcess(String strIEBL);	
	
	public static native long  innodrmProcessResult(String strFieldName, innodrmProcessResultRtn rtn);
	
	public static native long  innodrmLicense(String strDeviceId, innodrmLicenseRtn rtn);
	
	public static native long  innodrmInitializeForUse(String strEncryptionInfo, String strDeviceId, String strLicenseInfo, String strFileType, innodrmInitializeForUseRtn rtn);
	
	public static native long  innodrmInitializeForUseInApp(String strEncryptionInfo, String strDeviceId, String strLicenseInfo, innodrmInitializeForUseRtnInApp rtn);
	
	public static native boolean  innodrmIsEncrypt(String strFilePath);
	
	// decrypt
	public static native long  innodrmDecryptMem(byte[] strData, innodrmDecryptMemRtn rtn);
	
	public static native long  innodrmFileDecrypt(String strSrcPath, innodrmFileDecryptRtn rtn);
		
	// define class to return
	public static class innodrmInitializeForUseRtn {
    	public int encryptCount;			// encrypt contents Count
    }	
	public static class innodrmInitializeForUseRtnInApp {
    	public int encryptCount;			// encrypt contents Count
    }
	
	public static class innodrmLicenseRtn {
    	public byte[] arrLicense;
    }

	/**
	 * Out-holder for innodrmProcessResult: after the call the wrapper reads arrFieldData and
	 * treats null or zero length as no value.
	 */
	public static class innodrmProcessResultRtn {
    	public byte[] arrFieldData; 	
    }

	/**
	 * Filled through the rtn argument of innodrmDecryptMem; the wrapper hands the holder on
	 * without reading it.
	 */
	public static class innodrmDecryptMemRtn {
    	public byte[] arrDecryptData;		// decrypted data
    	public int length;
    }

	public static class innodrmFileDecryptRtn {
    	public byte[] arrDecryptData;		// decrypted data
    	public int length;
    }
}
