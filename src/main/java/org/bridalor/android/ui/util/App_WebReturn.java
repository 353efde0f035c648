package org.bridalor.android.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.welvador.common.util.InnFilePathUtil;

import java.net.URLDecoder;
import java.util.HashMap;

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
				// Resets the GCM sync flag to N each time a login link is handled.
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
				// The whole parameter string is URL-decoded before splitting, and Content_path is
				// decoded a second time below, so a path that was encoded twice comes out plain.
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
				// Returns null for a non-download link or on any parse failure, so callers must
				// test for null first.
				downInfo = null;
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			downInfo = null;
		}
		
		return downInfo;
	}
	
	/**
	 * The download of a dabook://ebookdown link as AbookaFileImport_AsynTask takes it: the download
	 * URL, the policy XML (SPID, CID, SPPID, DRM, ENDDAY, FILETYPE from the file's extension) and
	 * the info map (CM_MAIN_URL = SPID, CM_LIB_CD = SPLID, CM_TITLE = file name). Null if the link
	 * is no download link.
	 */
	public static Object[] getDownloadParams(Context mContext, String URL) throws Exception {
		DabookeUrlParam p = processDownload(mContext, URL);
		if (p == null) return null;
		// The file name is taken from the path part of Content_path, so a query string on the
		// download URL does not end up in the name or its extension.
		String name = InnFilePathUtil.GetFileNameFromPath(String.valueOf(Uri.parse(p.Content_path).getPath()));
		XmlDom xml = new XmlDom("<DOWNLOAD><SPID>" + TextUtils.htmlEncode(p.SPID) + "</SPID><CID>" + TextUtils.htmlEncode(p.SPCID)
				+ "</CID><SPPID>" + TextUtils.htmlEncode(p.SPLID) + "</SPPID><DRM>" + TextUtils.htmlEncode(p.drm)
				+ "</DRM><ENDDAY>" + TextUtils.htmlEncode(p.end_date) + "</ENDDAY><FILETYPE>"
				+ TextUtils.htmlEncode(InnFilePathUtil.GetExtensionByFileName(name).toUpperCase()) + "</FILETYPE></DOWNLOAD>");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("CM_MAIN_URL", p.SPID);
		info.put("CM_LIB_CD", p.SPLID);
		info.put("CM_TITLE", name);
		info.put("CM_PUBLISHER", "");
		info.put("CM_WRITER", "");
		return new Object[] { p.Content_path, xml, info };
	}
	
	private static String getParam(String[] params, String peram) {
		for (int i = 0; i < params.length; i++) {
			// 이름=값 형식
			String temp[] = params[i].split("=");
			if (temp[0].toString().toLowerCase().equals(peram.toLowerCase())) {
				// Returns everything after the first =, so a value that itself contains = stays
				// whole; a name not present gives "".
				return params[i].substring(temp[0].length()+1);
			}
		}
		return "";
	}
}
