/*
 * Static helpers around InnEpubViewerParam: they build a new reading-state object or restore one
 * from a Base64 serialized string, read and write the last-read position, and format a
 * "current/total" page string. Bookmark and memo edits are passed to
 * InnEpubViewerParamInternalUtil. The getters and setters catch exceptions and return a default
 * value or false instead of throwing, so callers get "" or -1 when param or its contentInfo is
 * unusable.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welvador.abookalib.util.SerializationUtil;

import java.util.Date;

public class InnEpubViewerParamUtil {
	private static final String TAG = "inno";
	private static String CLASS = "InnEpubViewerParamUtil";
	private static boolean debug = false;

	/**
	 * Bookmark and memo operations delegate to the ForSync helpers in
	 * InnEpubViewerParamInternalUtil, which work on param itself, and return those helpers'
	 * results unchanged.
	 */
	public static int addBookMark(InnEpubViewerParam param, int spineIndex, String spineId, String bookmarkCfi, Date date) {
		return InnEpubViewerParamInternalUtil.BookMark.addBookmarkData_ForSync (param, spineIndex, spineId, bookmarkCfi, date);
	}

	public static int addMemo(InnEpubViewerParam param, int spineIndex, String spineId, String selectionCfi, String selectionText, String selectionMsg, Date date) {
		return InnEpubViewerParamInternalUtil.Highlight.addHighlightData_ForSync (param, spineIndex, spineId, selectionCfi, selectionText, selectionMsg, date);
	}

	public static InnEpubViewerParam createNewObject (Context context, String contentId, String contentRootPath, String contentDrmName) {
		InnEpubViewerParam param = null;
		param = new InnEpubViewerParam ();
		
		param.contentInfo.contentId = contentId;
		param.contentInfo.contentRootPath = contentRootPath;
		param.contentInfo.contentDrmName = contentDrmName;
		param.contentInfo.lastReadSpineId = "0";
		// With -1 here, getPagingInfo returns an empty string until a page number above 0 is
		// stored; getLastReadSpineIndex meanwhile parses the "0" above and returns 0.
		param.contentInfo.lastReadPageNo = -1;

		param.scriptPagingVersion = InnEpubViewerParamInternalUtil.SCRIPT_PAGING_VERSION;
		param.osVersion = Build.VERSION.SDK_INT;
        
		// The field receives a density-based size such as 22 or 32, not an index, which is why
		// getTextSize passes its argument through unchanged.
		param.viewOptionInfo.textSizeIndex = InnEpubViewerParam_Config.getDefaultTextSize(context);
		
		return param;
	}

	/**
	 * Deserialization failures propagate to the caller. Objects saved at version 1000 held a table
	 * index in textSizeIndex; the block below swaps it for the size from the density table and
	 * marks the object 1001, so the conversion happens only once. For example, index 2 on a
	 * 240-dpi screen becomes 22.
	 */
	public static InnEpubViewerParam createNewObjectFromBase64 (Context context, String base64Str) throws Exception {
		InnEpubViewerParam param = null;
    	if (debug) Log.v (TAG, CLASS + ", DB SAVE SIZE : " + base64Str.length());
    	param = (InnEpubViewerParam)SerializationUtil.deserialize(base64Str);
    	if (param.version == 1000) {
    		param.version = 1001;
    		param.viewOptionInfo.textSizeIndex = InnEpubViewerParam_Config.getTextSizeForVERSION_1000(context, param.viewOptionInfo.textSizeIndex);
    	}
    	return param;
	}

	public static Boolean deleteBookMark(InnEpubViewerParam param, int spineIndex) {
		return InnEpubViewerParamInternalUtil.BookMark.deleteBookmarkData_ForSync(param, spineIndex);
	}

	public static Boolean deleteMemo(InnEpubViewerParam param, int idx) {
		return InnEpubViewerParamInternalUtil.Highlight.deleteHighlightData_ForSync(param, idx);
	}

	public static String getLastReadCfi (InnEpubViewerParam param) {
		String cfi = "";
		try {
			cfi = param.contentInfo.lastReadCfi;
		} catch (Exception e) {
		}
		return cfi;
	}

	/**
	 * Returns -1 when lastReadSpineId is not a decimal integer or param cannot be read.
	 */
	public static int getLastReadSpineIndex (InnEpubViewerParam param) {
		int spineIdx = -1;
		try {
			spineIdx = Integer.parseInt(param.contentInfo.lastReadSpineId);
		} catch (Exception e) {
		}
		return spineIdx;
	}
	
	/**
	 * Returns an empty string when no page above 0 is stored, the spine index is negative,
	 * getNotUpdatedSpineIndex reports a spine whose paging is still missing, or any step throws.
	 * Otherwise it adds the spine's start page to the page within the spine. For example, start
	 * 40, page 3 and total 200 give "43/200". The key string is computed once and reused for every
	 * paging lookup.
	 */
	public static String getPagingInfo(InnEpubViewerParam param) {
		String pageInfo = "";
		int notUpdatedSpineIdx = 0;
		try {
			if (param.contentInfo.lastReadPageNo <= 0) {
				pageInfo = "";
			} else {
				int spineIdx = Integer.parseInt(param.contentInfo.lastReadSpineId);
				if (spineIdx < 0) {
					pageInfo = "";
				} else {
					String keyString = InnEpubViewerParamInternalUtil.Paging.getKeyString(param);
					notUpdatedSpineIdx = InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(param, keyString);
					if (notUpdatedSpineIdx != -1) {
						pageInfo = "";
					} else {
						int spineStartPageNo = InnEpubViewerParamInternalUtil.Paging.getSpineStartPageNo(param, keyString, spineIdx);
						int totalPageCount = InnEpubViewerParamInternalUtil.Paging.getTotalPageCount(param, keyString);
			    		pageInfo = (spineStartPageNo + param.contentInfo.lastReadPageNo) + "/" + totalPageCount;
					}
				}
			}
		} catch (Exception e) {
		}
    	return pageInfo;
	}

	public static Boolean modifyMemo(InnEpubViewerParam param, int idx, String selectionMsg, Date date) {
		return InnEpubViewerParamInternalUtil.Highlight.updateHighlightData_ForSync(param, idx, selectionMsg, date);
	}

	public static Boolean resetBookMarkAndMemo(InnEpubViewerParam param) {
		return InnEpubViewerParamInternalUtil.resetBookMarkAndMemo(param);
	}

	/**
	 * This overload stores only the spine index, as a decimal string that getLastReadSpineIndex
	 * parses back, and leaves lastReadCfi unchanged.
	 */
	public static Boolean setLastReadCfi (InnEpubViewerParam param, int spineIndex) {
		Boolean res = false;
		try {
			param.contentInfo.lastReadSpineId = String.valueOf(spineIndex);
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	public static Boolean setLastReadCfi (InnEpubViewerParam param, String lastReadCfi) {
		Boolean res = false;
		try {
			param.contentInfo.lastReadCfi = lastReadCfi;
			res = true;
		} catch (Exception e) {
		}
		return res;
	}
}
