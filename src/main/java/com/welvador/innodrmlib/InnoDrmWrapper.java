/*
 * Gives static Java entry points over InnoDrmJni: most methods forward their arguments and return
 * the native status code or boolean unchanged. getInnodrmProcessResult instead gathers nine
 * process-result fields into one object of Strings, with one native call per key in a fixed order.
 * It stops at the first nonzero status and clears every field, so the caller gets either a full
 * set or none. No state is kept between calls; results travel only through the rtn holders.
 */
package com.welvador.innodrmlib;

import android.util.Log;

public class InnoDrmWrapper 
{
	private final String TAG = "innodrm";
	private final String CLASS = "InnoDrmWrapper";
	private final boolean D = true;

	public InnoDrmWrapper() {

	}

	/**
	 * Result holder for getInnodrmProcessResult; its field names match the key strings defined in
	 * InnoDrmJni.
	 */
	public static class getInnodrmProcessResultRtn {
    	public String UUID;
    	public String F_TYPE;
    	public String DOWN_URL;
    	public String DRM_ORD;
    	public String S_NAME;
    	public String S_URL;
    	public String S_TICKET;
    	public String S_ORD;
    	public String S_AUTH_URL;
    	
		/**
		 * Resets all nine fields to the empty string; it is called at the start and on any error,
		 * so no field is null when getInnodrmProcessResult returns.
		 */
		public void init() {
			UUID = "";
			F_TYPE = "";
			DOWN_URL = "";		// 다운로드URL
			DRM_ORD = "";		// 구매 상품에 대한 주문번호
			S_NAME = "";		// 판매 Seller명
			S_URL = "";			// 판매 seller의 URL.
			S_TICKET = "";
			S_ORD = "";
			S_AUTH_URL = "";
		}
    }
	
	// innodrmFinalize
	public static void innodrmFinalize() {
		InnoDrmJni.innodrmFinalize();
	}
	
	// innodrmProcess
	public static long innodrmProcess(String strIEBL) {
		return InnoDrmJni.innodrmProcess(strIEBL);
	}
	
	// innodrmProcessResult
	public static long getInnodrmProcessResult(getInnodrmProcessResultRtn rtn) {
		long err_code;
		// Clears old values so that a field whose data comes back null or empty ends up as ""
		// rather than keeping a value from an earlier call.
		rtn.init();
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultUUID;
			InnoDrmJni.innodrmProcessResultRtn innodrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, innodrmProcessResultRtn);
			// Any nonzero code aborts the whole read: rtn is reset and that exact code goes back
			// to the caller.
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			// Only this first key logs a null array; the later keys skip null data silently.
			if(innodrmProcessResultRtn.arrFieldData == null) {
				Log.v("innodrm","arrFieldData is null");
			}
			// Both null and zero-length data leave UUID as ""; the bytes are decoded with the
			// platform default charset.
			if(innodrmProcessResultRtn.arrFieldData != null && innodrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.UUID = new String(innodrmProcessResultRtn.arrFieldData);
			}
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultFileType;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			// Each later block follows the same pattern; if, say, this F_TYPE call fails after
			// UUID was set, the reset below clears UUID too, so no partial result is returned.
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.F_TYPE = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultDownloadUrl;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.DOWN_URL = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultDrmOrderCode;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.DRM_ORD = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultSellerName;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_NAME = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultSellerUrl;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_URL = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultSellerTicket;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_TICKET = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultSellerOrderCode;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_ORD = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		{
			String field_name = InnoDrmJni.kInnoDrmProcessResultSellerAuthUrl;
			InnoDrmJni.innodrmProcessResultRtn InnoDrmProcessResultRtn = new InnoDrmJni.innodrmProcessResultRtn();
			err_code = InnoDrmJni.innodrmProcessResult(field_name, InnoDrmProcessResultRtn);
			if( err_code != 0) {
				rtn.init();
				return err_code;
			}
			if(InnoDrmProcessResultRtn.arrFieldData != null && InnoDrmProcessResultRtn.arrFieldData.length != 0) {
				rtn.S_AUTH_URL = new String(InnoDrmProcessResultRtn.arrFieldData);
			}
			
		}
		
		// Reaching this line means each of the nine calls returned 0, so the value returned here
		// is 0.
		return err_code;
	}
	
	// innodrmLicense
	public static long innodrmLicense(String strDeviceId, InnoDrmJni.innodrmLicenseRtn rtn) {
		long err_code;
		err_code = InnoDrmJni.innodrmLicense(strDeviceId, rtn);
		
		return err_code;
	}
	
	// innodrmInitializeForUse
	public static long innodrmInitializeForUse(String strEncryptionInfo, String strDeviceId, String strLicenseInfo, String strFileType, InnoDrmJni.innodrmInitializeForUseRtn rtn) {
		long err_code;
	
		err_code = InnoDrmJni.innodrmInitializeForUse(strEncryptionInfo, strDeviceId, strLicenseInfo, strFileType, rtn);
		
		return err_code;
	}
	
	// innodrmIsEncrypt
	public static boolean innodrmIsEncrypt(String strFilePath) {
		boolean bl_result;
		
		bl_result = InnoDrmJni.innodrmIsEncrypt(strFilePath);
		
		return bl_result;
	}
	
	// innodrmDecryptMem
	public static long innodrmDecryptMem(byte[] strData, InnoDrmJni.innodrmDecryptMemRtn rtn) {
		long err_code;
		
		err_code = InnoDrmJni.innodrmDecryptMem(strData, rtn);
		
		return err_code;
	}
	
	// innodrmFileDecrypt
	public static long innodrmFileDecrypt(String strSrcPath, InnoDrmJni.innodrmFileDecryptRtn rtn) {
		long err_code;
		err_code = InnoDrmJni.innodrmFileDecrypt(strSrcPath, rtn);
		
		return err_code;
	}
}
