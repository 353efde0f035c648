/*
 * Maps the numeric error codes returned by the two DRM libraries to Korean messages for the user,
 * and tells whether a code means an expired term. Both lookup methods start from the caller's
 * exception message and replace it only for a code they recognise. An unrecognised code is logged
 * in hex, and the caller's message comes back unchanged.
 */
package com.welvador.abooka.drm;

import android.util.Log;

public class AbookaDrmErrorMessageUtil
{
	private static final String TAG = "inno";
	private static String CLASS = "AbookaDrmErrorMessageUtil";
	private static boolean D = false;
	
	/**
	 * These codes are compared by exact equality against the long results of the DRM calls; the
	 * two OUF_OF_PERIOD codes are the ones treated as term expiry.
	 */
	private static final long INN_E_INVALID_HMAC =					 -1055784951L;
	private static final long INN_E_FAILED_WRITE_TO_FILE = 			 -1055784943L;
	private static final long INN_E_OUF_OF_PERIOD_GOOD		= 		-1055784942L;
	private static final long INN_E_OUF_OF_PERIOD_GOOD_RENT =		-1055784941L;

	private static final long INN_E_DRM_NO_MORE_DEVICE_ORDER =		 -4291821563L;
	private static final long INN_E_DRM_AUTH_FAILED =               -4291821559L;
	
	/**
	 * True only for the two out-of-period codes; the accessor uses this to throw
	 * AbookaDrmTermExpireException instead of a plain Exception when MoaDrm initialization fails.
	 */
	public static boolean IsExpireTermErrorCode( long nErrorCode)
	{
		if(nErrorCode == AbookaDrmErrorMessageUtil.INN_E_OUF_OF_PERIOD_GOOD || nErrorCode == AbookaDrmErrorMessageUtil.INN_E_OUF_OF_PERIOD_GOOD_RENT )
		{
			return true;
		}
		return false;
	}

	/**
	 * The rent out-of-period code has no branch here, so it falls into the logging branch and the
	 * caller's message is returned; getErrorMessageForMoaDrm maps that code to the expiry text.
	 */
	public static String getErrorMessageForInnoDrm( long errorCode, String strExceptionMessage )
	{
		String strSystemMessage = strExceptionMessage;
		
		if( errorCode == INN_E_INVALID_HMAC )
		{ // Data 손상 에러
			strSystemMessage = "데이터가 손상 되었습니다.";
    	}
		else if( errorCode == INN_E_FAILED_WRITE_TO_FILE )
    	{
			strSystemMessage = "파일을 저장하는데 실패하였습니다.";			
    	}
		else if( errorCode == INN_E_OUF_OF_PERIOD_GOOD )
    	{
			strSystemMessage = "유효기간이 지난 상품입니다.";
		}
		else if( errorCode == INN_E_DRM_NO_MORE_DEVICE_ORDER )
    	{
			strSystemMessage = "주문의 최대 디바이스 등록 수를 초과하였습니다.";
	 	}
		else if( errorCode == INN_E_DRM_AUTH_FAILED )
    	{
			strSystemMessage = "인증에 실패하였습니다.";
    	}
		else
		{	// 예외처리를 해야하는 나머지 경우
			// Long.toHexString renders a negative code in two's complement, so these codes print
			// as sixteen hex digits, uppercased here.
			Log.e( TAG, CLASS + ", 오류가 발생하였습니다. DrmError(" + Long.toHexString( errorCode ).toUpperCase() + ")"  );
		}
		
		return strSystemMessage;
	}
	
	public static String getErrorMessageForMoaDrm( long errorCode, String strExceptionMessage )
	{
		String strSystemMessage = strExceptionMessage;
		
		if( errorCode == INN_E_INVALID_HMAC )
		{ // Data 손상 에러
			strSystemMessage = "데이터가 손상 되었습니다.";
    	}
		else if( errorCode == INN_E_FAILED_WRITE_TO_FILE )
    	{
			strSystemMessage = "파일을 저장하는데 실패하였습니다.";			
    	}
		else if( errorCode == INN_E_OUF_OF_PERIOD_GOOD )
    	{ 
			strSystemMessage = "유효기간이 지난 상품입니다.";
		}
		else if( errorCode == INN_E_OUF_OF_PERIOD_GOOD_RENT )
    	{ 
			strSystemMessage = "유효기간이 지난 상품입니다.";
		}
		else if( errorCode == INN_E_DRM_NO_MORE_DEVICE_ORDER )
    	{
			strSystemMessage = "주문의 최대 디바이스 등록 수를 초과하였습니다.";
	 	}
		else if( errorCode == INN_E_DRM_AUTH_FAILED )
    	{
			strSystemMessage = "인증에 실패하였습니다.";
    	}
		else
		{	// 예외처리를 해야하는 나머지 경우
			Log.e( TAG, CLASS + ", 오류가 발생하였습니다. DrmError(" + Long.toHexString( errorCode ).toUpperCase() + ")"  );
		}
		
		return strSystemMessage;
	}
	
	
}
