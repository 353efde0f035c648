/*
 * Reports whether a package installed on the device carries the debuggable flag. The package is
 * looked up by a fixed name, not taken from the passed context.
 */
package com.welvador.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvador.common.debug.InnExceptionLog;

public class InnAppConfigUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnAppConfigUtil.class.getSimpleName();
	private static boolean D = false;
	
	public static boolean isDebuggable(Context context)
	{
	    boolean debuggable = false;
	    
	    PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.welvador.abooka", 16384);
		} catch (PackageManager.NameNotFoundException e) {
			InnExceptionLog.LogStackTrace(e);
		}

	    // If the package is not installed, the lookup exception is logged and packageInfo stays
	    // null, so a missing package reads as not debuggable.
	    if(packageInfo != null) 
	    {
	        int flags = packageInfo.applicationInfo.flags;
	        debuggable = (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    return debuggable;
	}
}
