package org.bridalor.android.ui.util;

import android.content.Context;
import android.util.Log;

import java.net.URLDecoder;

public class App_WebReturn {
	private static boolean D = false;
	
	public static boolean processLogin(Context mContext, String URL) {
		boolean IsControl = false;
		
		try {
			if (D) Log.d("inno", "URL: " + URL);
			
			String url_lowerCase = URL.toLowerCase();
			
			if (url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_LOGIN)) {
				URL = URL.substring(App_Config.DABOOK_SCHEME_LOGIN.length()+1);
				String params[] = URL.split("&");
				String id = getParam(params, "id");
				String pwd = getParam(params, "pwd");
				String libid = getParam(params, "libid");
				
				App_DB.setID(mContext, id);
				App_DB.setPWD(mContext, pwd);
				App_DB.setLibraryID(mContext, libid);
				App_DB.setGcmSyncYN(mContext, "N");
				IsControl = true;
			} 
		} catch (Exception ex) { ex.printStackTrace();}
		
		return IsControl;
	}
	
	public static DabookeUrlParam processDownload(Context mContext, String URL) {
		DabookeUrlParam downInfo = null;
		
		try {
			if (D) Log.d("inno", "URL: " + URL);
			
			downInfo = new DabookeUrlParam();   
			
			String url_lowerCase = URL.toLowerCase();
			
			if (url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_DOWNLOAD)) {				
				URL = URL.substring(App_Config.DABOOK_SCHEME_DOWNLOAD.length()+1);
				URL = URLDecoder.decode(URL);
				String params[] = URL.split("&");
				// 파라미터: SPID, SPCID, SPLID, PLuserID, Content_path, drm, end_date

				downInfo.SPID = getParam(params, "SPID");
				downInfo.SPCID = getParam(params, "SPCID");
				downInfo.SPLID = getParam(params, "SPLID");
				downInfo.PLuserID = getParam(params, "PLuserID");
				downInfo.Content_path = getParam(params, "Content_path");
				if (!downInfo.Content_path.equals("")) {
					downInfo.Content_path = URLDecoder.decode(downInfo.Content_path);
				}
				downInfo.drm = getParam(params, "drm");
				downInfo.end_date = getParam(params, "end_date");
			} else {
				downInfo = null;
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			downInfo = null;
		}
		
		return downInfo;
	}
	
	private static String getParam(String[] params, String peram) {
		for (int i = 0; i < params.length; i++) {
			// 이름=값 형식
			String temp[] = params[i].split("=");
			if (temp[0].toString().toLowerCase().equals(peram.toLowerCase())) {
				return params[i].substring(temp[0].length()+1);
			}
		}
		return "";
	}
}
