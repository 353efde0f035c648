/*
 * Gives static methods over MoaDrmJni that forward arguments to the native binding and return its
 * status code or boolean. getMoadrmProcessResult collects five process-result fields into Strings,
 * fetching them one native call at a time in a fixed order. The first nonzero status clears all
 * fields and is returned. Null or empty data leaves a field as "".
 */
package com.welvador.moadrmlib;

import android.util.Log;

public class MoaDrmWrapper 
{
	private final String TAG = "moadrm";
	private final String CLASS = "MoaDrmWrapper";
	private final boolean D = true;

	public MoaDrmWrapper() {

	}

	/**
	 * Holds five keys; the keys are passed as literal strings in getMoadrmProcessResult, so
	 * renaming a field here does not change what is requested.
	 */
	public static class getMoadrmProcessResultRtn {
    	public String UUID;
    	public String F_TYPE;
    	public String DOWN_URL;
    	public String DRM_ORD;
    	public String S_ORD;
    	
		/**
		 * Used both before the reads and on any error, so every field is a non-null String after
		 * getMoadrmProcessResult returns.
		 */
		public void init() {
			UUID = "";
			F_TYPE = "";
			DOWN_URL = "";		// 다운로드URL
			DRM_ORD = "";		// 구매 상품에 대한 주문번호
			S_ORD = "";
		}
    }
	
	// moadrmFinalize
	public static void moadrmFinalize() {
		MoaDrmJni.moadrmFinalize();
	}
	
	// moadrmProcess
	public static long moadrmProcess(String strIEBL) {
		return MoaDrmJni.moadrmProcess(strIEBL);
	}
	
	// moadrmProcessResult
	public static long getMoadrmProcessResult(getMoadrmProcessResultRtn rtn) {
		long err_code;
		rtn.init();
		
		{
			// Key strings are written inline here, so each block's key and the field it sets must
			// be kept in step by hand.
			String field_name = "UUID";
			MoaDrmJni.moadrmProcessResultRtn moadrmProcessResultRtn = new MoaDrmJni.moadrmProcessResultRtn();
			err_code = MoaDrmJni.moadrmProcessResult(field_name, moadrmProcessResultRtn);
			// A nonzero code, for example on the DRM_ORD call, discards the UUID, F_TYPE and
			// DOWN_URL values already read and returns that code.
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(moadrmProcessResultRtn.arrFieldData == null) {
				Log.v("moadrm","arrFieldData is null");
			}
			// Null or empty data leaves the field as ""; the bytes are decoded with the platform
			// default charset.
			if(moadrmProcessResultRtn.arrFieldData != null && moadrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.UUID = new String(moadrmProcessResultRtn.arrFieldData);
			}
		}
		
		{
			String field_name = "F_TYPE";
			MoaDrmJni.moadrmProcessResultRtn moadrmProcessResultRtn = new MoaDrmJni.moadrmProcessResultRtn();
			err_code = MoaDrmJni.moadrmProcessResult(field_name, moadrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(moadrmProcessResultRtn.arrFieldData != null && moadrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.F_TYPE = new String(moadrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = "DOWN_URL";
			MoaDrmJni.moadrmProcessResultRtn moadrmProcessResultRtn = new MoaDrmJni.moadrmProcessResultRtn();
			err_code = MoaDrmJni.moadrmProcessResult(field_name, moadrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(moadrmProcessResultRtn.arrFieldData != null && moadrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.DOWN_URL = new String(moadrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = "DRM_ORD";
			MoaDrmJni.moadrmProcessResultRtn moadrmProcessResultRtn = new MoaDrmJni.moadrmProcessResultRtn();
			err_code = MoaDrmJni.moadrmProcessResult(field_name, moadrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(moadrmProcessResultRtn.arrFieldData != null && moadrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.DRM_ORD = new String(moadrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = "S_ORD";
			MoaDrmJni.moadrmProcessResultRtn moadrmProcessResultRtn = new MoaDrmJni.moadrmProcessResultRtn();
			err_code = MoaDrmJni.moadrmProcessResult(field_name, moadrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(moadrmProcessResultRtn.arrFieldData != null && moadrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_ORD = new String(moadrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		// Only reached when all five calls returned 0, so this returns 0.
		return err_code;
	}
	
	// moadrmLicense
	public static long moadrmLicense(String strDeviceId, MoaDrmJni.moadrmLicenseRtn rtn) {
		long err_code;
		err_code = MoaDrmJni.moadrmLicense(strDeviceId, rtn);
		
		return err_code;
	}
	
	// moadrmInitializeForUse
	public static long moadrmInitializeForUse(String strEncryptionInfo, String strDeviceId, String strLicenseInfo, String strFileType, MoaDrmJni.moadrmInitializeForUseRtn rtn) {
		long err_code;
	
		err_code = MoaDrmJni.moadrmInitializeForUse(strEncryptionInfo, strDeviceId, strLicenseInfo, strFileType, rtn);
		
		return err_code;
	}
	
	// moadrmIsEncrypt
	public static boolean moadrmIsEncrypt(String strFilePath) {
		boolean bl_result;
		
		bl_result = MoaDrmJni.moadrmIsEncrypt(strFilePath);
		
		return bl_result;
	}
	
	// moadrmDecryptMem
	public static long moadrmDecryptMem(byte[] strData, MoaDrmJni.moadrmDecryptMemRtn rtn) {
		long err_code;
		
		err_code = MoaDrmJni.moadrmDecryptMem(strData, rtn);
		
		return err_code;
	}
	
	// moadrmFileDecrypt
	public static long moadrmFileDecrypt(String strSrcPath, MoaDrmJni.moadrmFileDecryptRtn rtn) {
		long err_code;
		err_code = MoaDrmJni.moadrmFileDecrypt(strSrcPath, rtn);
		
		return err_code;
	}
}
