/*
 * Appends the stored login and device values as query parameters to a server URL, with one
 * parameter set for page requests and another for push registration.
 */
package org.bridalor.android.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class App_GenURL {
	private static boolean D = false;

	private static String enc(String s) throws UnsupportedEncodingException {
		// String.valueOf turns a null into the text "null" before UTF-8 percent-encoding.
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}
	
	public static String getUrl(Context mContext, String URL) {
		try {
			String libid = enc(App_DB.getLibraryID(mContext));
			String id = enc(App_DB.getID(mContext));
			String pwd = enc(App_DB.getPWD(mContext));
			String devid = enc(App_DB.getDeviceID(mContext));
			
			// A URL that already has a query gets its parameters after &, otherwise after ?; so
			// main.asp becomes main.asp?libid=…&devtype=a.
			if (URL.indexOf("?") > -1) {
				URL = URL + "&libid=" + libid + "&id=" + id + "&pwd=" + pwd + "&devid=" + devid + "&devtype=" + App_Config.DABOOK_URL_PARAM_DEV_TYPE;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			} else {
				URL = URL + "?libid=" + libid + "&id=" + id + "&pwd=" + pwd + "&devid=" + devid + "&devtype=" + App_Config.DABOOK_URL_PARAM_DEV_TYPE;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			}
		} catch(Exception ex) {
			// If a stored value cannot be read or decoded, the URL is returned without any added
			// parameters.
			ex.printStackTrace();
		}
		return URL;
		
	}
	
	public static String getGcmUrl(Context mContext, String URL, String gcmID) {
		try {
			String libid = enc(App_DB.getLibraryID(mContext));
			String id = enc(App_DB.getID(mContext));

			PackageManager pm = mContext.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			String version = packageInfo.versionName;
			String name = mContext.getPackageName();
			
			if (URL.indexOf("?") > -1) {
				URL = URL + "&libid=" + libid + "&id=" + id + "&app_name=" + name + "&app_ver=" + version + "&os=A&gcmid=" + gcmID;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			} else {
				URL = URL + "?libid=" + libid + "&id=" + id + "&app_name=" + name + "&app_ver=" + version + "&os=A&gcmid=" + gcmID;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			}
		} catch(Exception ex) {
			// Unlike getUrl, a failure here yields an empty string, for example when the package
			// info lookup fails.
			URL = "";
			ex.printStackTrace();
		}
		return URL;
	}
}
