package com.welvador.common.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Stand-in for the push (GCM) registration base screen. The push service is not rebuilt: in place
 * of the id it would issue, a random registration id is made once and kept unencrypted under
 * getPropertyName_GcmID() in the default SharedPreferences, with the app version. While
 * getPropertyName_GcmSyncYN() is not "Y" (a new id, or a login that reset it to "N"), the id is
 * sent by GET to getGcmSendUrl(id) in the background, and "Y" is stored once the server answers 200.
 */
public abstract class InnBase_GcmActivity extends InnBase_Activity {
	
	public abstract Class<?> getMyActivityClass();
	public abstract String getGcmProjectNumber();
	public abstract String getGcmRegUrl();
	public abstract String getPropertyName_GcmID();
	public abstract String getPropertyName_GcmAppVer();
	public abstract String getPropertyName_GcmSyncYN();
	/** The registration URL with the id and the user's parameters. */
	public abstract String getGcmSendUrl(String regId);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRegistrationId().equals("")) {
			storeRegistrationId(UUID.randomUUID().toString().replace("-", ""));
		}
		DebugLog("Gcm - push service not available, stand-in id : " + getRegistrationId());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getString(getPropertyName_GcmSyncYN(), "N").equals("Y")) {
			return;
		}
		final String sendUrl = getGcmSendUrl(getRegistrationId());
		if (sendUrl == null || sendUrl.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection)new URL(sendUrl).openConnection();
					int code = conn.getResponseCode();
					conn.disconnect();
					if (code == HttpURLConnection.HTTP_OK) {
						prefs.edit().putString(getPropertyName_GcmSyncYN(), "Y").commit();
					}
				} catch (Exception e) {
					ErrorLog("Gcm - registration not sent, " + e.getMessage());
				}
			}
		}).start();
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
