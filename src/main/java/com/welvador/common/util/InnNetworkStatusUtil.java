/*
 * Reports the connected network kind as an int (0 for none or failure, 1 for Wi-Fi, 2 for mobile,
 * 3 for WiMAX) by asking ConnectivityManager about each network type.
 */
package com.welvador.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InnNetworkStatusUtil {
	
	private static String CLASS = "InnNetworkStatusUtil";
	private static boolean D = false;
	private static final String TAG = "inno";
	
	public static int checkNetworkConnectType(Context ctx) {
		int nType = 0;/* 0:fail, 1:wifi, 2:3G 3:4G */

		// network source check
		try {
			ConnectivityManager connectManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				// getNetworkInfo returns null for types the device lacks, which is why each result
				// is null-checked.
				NetworkInfo mobileNetwork = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo mobileMobile4G = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				NetworkInfo wifiNetwork = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			

				// The order of checks sets the priority: a connected mobile network wins over
				// WiMAX and Wi-Fi, so a device on both mobile and Wi-Fi reports 2.
				if (mobileNetwork != null && mobileNetwork.isConnected()) {				
					nType = 2;				
				} else if (mobileMobile4G != null && mobileMobile4G.isConnected()) {					
					nType = 3;
				} else if (wifiNetwork != null && wifiNetwork.isConnected()) {
					nType = 1;
				}				
			}			
		} catch (Exception e) {
			// Any failure, such as a missing network-state permission, leaves the result 0, and
			// the message is logged only when D is true.
			if(D) Log.v(TAG,  CLASS + ",  checkNetworkConnectType : " + e.getMessage());
		}
		return nType;
	}

}
