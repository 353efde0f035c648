package com.welvador.moadrmlib;

public class MoaDrmJni 
{
	static {
		// Runs once when the class loads, so the native library is in place before any native
		// method below is called.
		try {
			System.loadLibrary("moadrm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final String TAG = "moadrm";
	private final String CLASS = "MoaDrmJni";
	private final boolean D = true;
	
	public static native void  moadrmFinalize();	
	
	public static native long  moadrmProcess(String strIEBL);	
	
	public static native long  moadrmProcessResult(String strFieldName, moadrmProcessResultRtn rtn);
	
	public static native long  moadrmLicense(String strDeviceId, moadrmLicenseRtn rtn);
	
	public static native long  moadrmInitializeForUse(String strEncryptionInfo, String strDeviceId, String strLicenseInfo, String strFileType, moadrmInitializeForUseRtn rtn);
	
	public static native boolean  moadrmIsEncrypt(String strFilePath);
	
	// decrypt
	public static native long  moadrmDecryptMem(byte[] strData, moadrmDecryptMemRtn rtn);
	
	public static native long  moadrmFileDecrypt(String strSrcPath, moadrmFileDecryptRtn rtn);
		
	// define class to return
	/**
	 * IsSaveLicense_New is set when the native side renewed the licence; the caller then stores
	 * arrLicense_New in place of the old one.
	 */
	public static class moadrmInitializeForUseRtn {
    	public int encryptCount;			// encrypt contents Count
    	public boolean IsSaveLicense_New;
    	public byte[] arrLicense_New;
    }
	
	/**
	 * These holders are passed into the native calls, and their public fields are read back
	 * afterwards. The long returned alongside is a status code; non-zero is failure.
	 */
	public static class moadrmLicenseRtn {
    	public byte[] arrLicense;
    }

	public static class moadrmProcessResultRtn {
    	public byte[] arrFieldData; 	
    }

	public static class moadrmDecryptMemRtn {
    	public byte[] arrDecryptData;		// decrypted data
    	public int length;
    }

	public static class moadrmFileDecryptRtn {
    	public byte[] arrDecryptData;		// decrypted data
    	public int length;
    }
}
