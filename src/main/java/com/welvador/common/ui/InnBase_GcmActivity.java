package com.welvador.common.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Stand-in for the push (GCM) registration base screen. The push service is not rebuilt: no
 * registration is requested, so no id is made. The hooks name the sender, the server URL and the
 * preference keys; an id handed to storeRegistrationId is kept unencrypted under
 * getPropertyName_GcmID() in the default SharedPreferences, with the app version and a sync flag
 * of "N" (not yet sent to getGcmRegUrl()).
 */
public abstract class InnBase_GcmActivity extends InnBase_Activity {
	
	public abstract Class<?> getMyActivityClass();
	public abstract String getGcmProjectNumber();
	public abstract String getGcmRegUrl();
	public abstract String getPropertyName_GcmID();
	public abstract String getPropertyName_GcmAppVer();
	public abstract String getPropertyName_GcmSyncYN();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog("Gcm - push service not available, stored id : " + getRegistrationId());
	}
	
	protected String getRegistrationId() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(getPropertyName_GcmID(), "");
	}
	
	protected void storeRegistrationId(String regId) {
		int appVersion = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = info.versionCode;
		} catch (Exception e) {
			ErrorLog("Gcm - app version unknown, " + e.getMessage());
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(getPropertyName_GcmID(), regId);
		editor.putString(getPropertyName_GcmAppVer(), String.valueOf(appVersion));
		editor.putString(getPropertyName_GcmSyncYN(), "N");
		editor.commit();
	}
}
