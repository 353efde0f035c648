/*
 * Static accessors over the app's default SharedPreferences, holding login credentials, store and
 * device ids, a token, push settings and a few flags. Credential, id, token and message values
 * pass through encode on write and decode on read, while the GCM sync flag, group id, setting
 * screen, updated stamp and flag keys are stored as given, so each getter must use the same form
 * as its setter. Some getters create and save a value on first read (device id, UDID, updated
 * stamp), so later reads return that value. It also has helpers for the Wi-Fi hardware address,
 * file existence and date formatting.
 */
package org.bridalor.android.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.welvador.common.util.InnCryptStringUtil;
import com.welvador.common.util.InnDateUtil;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class App_DB {
	/**
	 * Key handed to InnCryptStringUtil by both encode and decode.
	 */
	private static final String ENCRYPTION_ID = "CHANGE_ME_KEY_16";
	/**
	 * Key names under which each value is stored; renaming one makes values saved under the old
	 * name unreachable.
	 */
	private static final String CFG_STORE_ID = "STROE_I";
	private static final String CFG_STORE_AUTOlOGIN = "STROE_L";
	private static final String CFG_AUTH_ID = "CFG_I";
	private static final String CFG_AUTH_PWD = "CFG_P";
	private static final String CFG_LOGIN_TOKEN = "LOGIN_T";
	private static final String CFG_AUTH_LIBRARY_ID = "CFG_L";
	private static final String CFG_AUTH_DEVICE_ID = "CFG_D";
	private static final String CFG_GCM_MESSAGE = "CFG_GCM_MSG";
	
	public static final String CFG_GCM_ID = "CFG_GCM_ID";
	public static final String CFG_GCM_SYNC_YN = "CFG_GCM_SYNC_YN";
	public static final String CFG_GCM_APP_VER = "CFG_GCM_APP_VER";	
	public static final String KEY_BRIDALOR = "BRIDALOR";
	public static final String GROUP_ID = "GROUP_ID";
		
	private static String encode(String TB_VALUE) throws Exception {
		return InnCryptStringUtil.encrypt(ENCRYPTION_ID, TB_VALUE);
	}
	private static String decode(String TB_VALUE) throws Exception {
		// An empty string skips decryption and comes back as is, so a key that was never written,
		// read with the default "", decodes to "" instead of going through decrypt.
		return TB_VALUE.equals("") ? TB_VALUE : InnCryptStringUtil.decrypt(ENCRYPTION_ID, TB_VALUE);
	}
	
	public static void setSettingScreen(Context mContext, int position) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SETTING_SCREEN, position);
		// commit writes synchronously before returning; its success flag is ignored here and in
		// every other setter.
		editor.commit();
	}
		
	public static void setUDID(Context mContext, String UDID) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_UDID, encode(UDID));
		editor.commit();
	}
	
	public static void setSTORE_ID(Context mContext, String ID) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_STORE_ID, encode(ID));
		editor.commit();
	}
	
	public static void setAUTO_LOGIN(Context mContext, String RESULT) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_STORE_AUTOlOGIN, encode(RESULT));
		editor.commit();
	}
	
	public static void setLOGIN_TOKEN(Context mContext, String TOKEN) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_LOGIN_TOKEN, encode(TOKEN));
		editor.commit();
	}
	
	public static void setID(Context mContext, String ID) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_AUTH_ID, encode(ID));
		editor.commit();
	}
	
	public static void setPWD(Context mContext, String PWD) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_AUTH_PWD, encode(PWD));
		editor.commit();
	}

	public static void setLibraryID(Context mContext, String LIB_ID) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_AUTH_LIBRARY_ID, encode(LIB_ID));
		editor.commit();
	}
	
	/**
	 * Private, so within this class the device id is set only by getDeviceID when it first creates
	 * one.
	 */
	private static void setDeviceID(Context mContext, String DEV_ID) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_AUTH_DEVICE_ID, encode(DEV_ID));
		editor.commit();
	}
		
	public static void setGcmMessage(Context mContext, String GCM_MSG) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CFG_GCM_MESSAGE, encode(GCM_MSG));
		editor.commit();
	}
	
	public static void setGcmSyncYN(Context mContext, String YN) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored unencrypted, so it must be read back with a plain getString; processLogin sets it
		// to N on each login link it handles.
		editor.putString(CFG_GCM_SYNC_YN, YN);
		editor.commit();
	}
	
	public static void setBridalorUse(Context mContext, String mf){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_BRIDALOR, mf);
		editor.commit();
	}
	
	public static void setGroupId(Context mContext, int groupId){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GROUP_ID, groupId);
		editor.commit();
	}
	
	public static void setNewBridalor(Context mContext, String mf){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NEW_BRIDALOR, mf);
		editor.commit();
	}
		
	public static int getSettingScreen(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getInt(KEY_SETTING_SCREEN, 0);
	}	
	
	/**
	 * Declared after the methods that use them; the order has no effect, since these are only read
	 * inside method bodies.
	 */
	private static final String NEW_BRIDALOR = "NEW_BRIDALOR";
	public static final String KEY_SETTING_SCREEN = "SETTING_SCREEN";
	public static final String KEY_UDID = "UDID";
	
	private static final String UPDATED = "UPDATED";
	
	public static void setUpdated(Context mContext, String mf) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(UPDATED, mf);
		editor.commit();
	}
	
	public static String getUDID(Context mContext) {
		String UDDID = "";
		try {
			// If no UDID is stored yet, one is computed by UDID() and saved encrypted, then the
			// stored value is re-read; any exception leaves the result as "".
			if ("".equals(decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_UDID, "")))) setUDID(mContext, UDID(mContext));
			UDDID = decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_UDID, ""));
		} catch (Exception ex) { }		
		
		return  UDDID;
	}
	
	public static String getSTORE_ID(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_STORE_ID, ""));
	}	
	
	public static String getAUTO_LOGIN(Context mContext) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// contains is checked first so that a never-set flag reads as N instead of the empty
		// string the default would give.
		return prefs.contains(CFG_STORE_AUTOlOGIN) ? decode(prefs.getString(CFG_STORE_AUTOlOGIN, "")) : "N";
	}	
	
	public static String getLOGIN_TOKEN(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_LOGIN_TOKEN, ""));
	}	
	
	public static String getID(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_AUTH_ID, ""));
	}
		
	public static String getPWD(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_AUTH_PWD, ""));
	}
		
	public static String getLibraryID(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_AUTH_LIBRARY_ID, ""));
	}
	
	public static String getDeviceID(Context mContext) throws Exception {
		String DEVID = decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_AUTH_DEVICE_ID, ""));
		if (DEVID.equals("")) {
			// Builds 32 hex characters from a random UUID with its dashes removed, followed by
			// InnDateUtil's date number, then saves it so every later call returns the same id
			// until the preference is cleared.
			DEVID = UUID.randomUUID().toString().replace("-", "") + InnDateUtil.getDateNumberYYMMDDHH();
			setDeviceID(mContext, DEVID);
		}
		return DEVID;
	}
	
	public static String getGcmMessage(Context mContext) throws Exception {
		return decode(PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_GCM_MESSAGE, ""));
	}
	
	public static String getGcmID(Context mContext) throws Exception {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(CFG_GCM_ID, "");
	}
	
	public static String getBridalorUse(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_BRIDALOR, "");
	}
	
	public static int getGroupId(Context mContext){
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(GROUP_ID, 0);
	}
	
	public static String getNewBridalor(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(NEW_BRIDALOR, "");
	}
	
	public static String getUpdated(Context mContext){
		String updated = PreferenceManager.getDefaultSharedPreferences(mContext).getString(UPDATED, "");
		// When nothing is stored a fixed starting stamp is written first, then the value is
		// re-read so the caller always gets the saved string.
		if (updated.equals("")) setUpdated(mContext, "2015-07-22 10:52:53");
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(UPDATED, "");
	}
	
	public static String getCurrentTime() {
		// Gives a 14-digit local-time stamp with no separators: four year digits, then two each
		// for month, day, hour, minute and second.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		Date currentTime = new Date();
		String mTime = mSimpleDateFormat.format(currentTime);
		return mTime;		
	}
	
    public static String UDID(Context mContext) {
    	String UDID = "";
        
    	// From Android M on, the address is read from the network interface named wlan0; older
    	// versions ask WifiManager for the connected Wi-Fi address. Either branch yields "" when
    	// no address is found or an exception is caught.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes hex without zero padding, so byte 0x0A adds "a"
                            // and 0xFF adds "ff"; the total length therefore varies with the
                            // bytes.
                            res1.append(Integer.toHexString(b & 0xFF));
                        }

                        if (res1.length() > 0) {
                            // The last hex character is removed, then any result whose length is
                            // not 12 gets a leading "0". For six bytes that each give two digits:
                            // 12 characters, minus one is 11, plus the "0" is 12.
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        
                        if (res1.toString().length() != 12) {
                        	return "0" + res1.toString();
                        } else {
                        	return res1.toString();
                        }
                    }
                }
            } catch (Exception ex) {
            }
    	} else {
			try {
				WifiManager wMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				if (wMgr == null)  {
					UDID = "";
				} else {
					WifiInfo wInfo = wMgr.getConnectionInfo();
					if (wInfo == null) {
						UDID = "";
					} else {
						String tempUDID = wInfo.getMacAddress();
						// Addresses shorter than 8 characters count as none; a usable one has its
						// colons removed, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
						if (tempUDID != null && tempUDID.length() >= 8) {
							UDID = tempUDID.replace(":", "");
						} else {
							UDID = "";
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return UDID;
	}

	public static boolean isFile(String fileName) {
		File file = new File(fileName);
		// True for an existing file or directory at the given path.
		return file.exists();
	}
	
	public static String getDateString() {
    	Calendar c = Calendar.getInstance();
		// Formats the current time in the default locale as yyyy-MM-dd HH:mm:ss, the same layout
		// as the default stamp getUpdated saves.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
    }    
    
    public static Date getDate(String endDate) {
		Date date;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		
		try {
			// A null or empty endDate falls back to 99990101, a far-future date; a string that
			// does not parse as yyyyMMdd gives the current time instead.
			String strDate = "99990101";
			
			if (endDate != null && !endDate.equals("")) {
				strDate = endDate;
				date = sdf.parse(strDate);
			} else {
				date = sdf.parse(strDate);
			}
		} catch(Exception ex) {
			date = new Date();
		}
		
		return date;
    }

}
