/*
 * Returns a device identifier taken from the Wi-Fi MAC address. It is cached encrypted in default
 * shared preferences, so later calls read it back instead of querying Wi-Fi.
 */
package com.welvador.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

public class InnDeviceInfoUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnDeviceInfoUtil.class.getSimpleName();
	private static boolean D = false;
	private static final String Config_UNIQUE_UDID = "INNLIBID";
	
	public static String getUDID(Context context)
	{
		String UDID = "";
		try{
			SharedPreferences defaultSet = PreferenceManager.getDefaultSharedPreferences(context);
			UDID  = defaultSet.getString(Config_UNIQUE_UDID, "");
	
			// A stored value is decrypted with the same fixed passphrase that is used when saving
			// it below.
			if (!UDID.equals(""))
			{
				UDID = InnCryptStringUtil.decrypt("UDID", UDID);
			}
			else
			{
				WifiManager wMgr = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
					
				if(wMgr == null)
					return UDID;
				
				WifiInfo wInfo = wMgr.getConnectionInfo();
					
				if(wInfo == null)
					return UDID;
				
				UDID = wInfo.getMacAddress();
				
				// Colons are stripped before the value is cached. An address that is null or
				// shorter than 8 characters is neither cached nor returned, and any exception,
				// including a failed decrypt, yields an empty string.
				if(UDID != null && UDID.length() >= 8 ) {
					UDID = UDID.replace(":", "");
					
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putString(Config_UNIQUE_UDID, InnCryptStringUtil.encrypt("UDID", UDID));
					editor.commit();
				}
				else
					return "";
			}
		}catch(Exception e){
			return "";
		}
		return UDID;
	}
}
