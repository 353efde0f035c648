package org.bridalor.android.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class App_GenURL {
	private static boolean D = false;
	
	public static String getUrl(Context mContext, String URL) {
		try {
			String libid = App_DB.getLibraryID(mContext);
			String id = App_DB.getID(mContext);
			String pwd = App_DB.getPWD(mContext);
			String devid = App_DB.getDeviceID(mContext);
			
			if (URL.indexOf("?") > -1) {
				URL = URL + "&libid=" + libid + "&id=" + id + "&pwd=" + pwd + "&devid=" + devid + "&devtype=" + App_Config.DABOOK_URL_PARAM_DEV_TYPE;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			} else {
				URL = URL + "?libid=" + libid + "&id=" + id + "&pwd=" + pwd + "&devid=" + devid + "&devtype=" + App_Config.DABOOK_URL_PARAM_DEV_TYPE;
				if (D) Log.e("inno", "SKC-URL" + ":" + URL);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return URL;
		
	}
	
	public static String getGcmUrl(Context mContext, String URL, String gcmID) {
		try {
			String libid = App_DB.getLibraryID(mContext);
			String id = App_DB.getID(mContext);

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
			URL = "";
			ex.printStackTrace();
		}
		return URL;
	}
}
