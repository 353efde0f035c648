/*
 * Static helpers that read and edit an InnEpubViewerParam in place. Bookmarks and highlights get
 * their ids from getNextCommonSequenceKeyNumber, which also advances the stored lastSequenceKey,
 * so the later updates and deletes by id work on the same lists. Paging keeps one page-count array
 * per layout key: getKeyString builds the key, insertPageInfo creates the array with each spine
 * uncounted, updatePageCount fills it spine by spine, and the sum and lookup methods turn it into
 * book-wide page numbers. Apart from resetBookMarkAndMemo, no method here checks the param for
 * null.
 */
package com.welvador.abookalib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and changes an InnEpubViewerParam for the viewer: validation, the shared key sequence of
 * bookmarks and highlights, and the per-key page counts.
 */
public class InnEpubViewerParamInternalUtil {
	private static final String TAG = "inno";
	private static String CLASS = "InnEpubViewerParamInternalUtil";
	/**
	 * Off, so both debugPrint methods return before logging anything.
	 */
	private static boolean debug = false;

	/** Version of the paging script; a new version makes every stored page count stale. */
	public static final int SCRIPT_PAGING_VERSION = 1;

	/**
	 * True only when the param, both its parts, the id, root path and spine id strings and both
	 * lists are non-null; empty strings pass.
	 */
	public static boolean isValidateData(InnEpubViewerParam param) {
		return param != null && param.contentInfo != null && param.viewOptionInfo != null
				&& param.contentInfo.contentId != null && param.contentInfo.contentRootPath != null
				&& param.contentInfo.lastReadSpineId != null
				&& param.contentInfo.arrBookmarkInfo != null && param.contentInfo.arrHighlightInfo != null;
	}

	public static Boolean resetBookMarkAndMemo(InnEpubViewerParam param) {
		// A null param or list throws inside the try and comes back as false instead of as an
		// exception.
		try {
			param.contentInfo.arrBookmarkInfo.clear();
			param.contentInfo.arrHighlightInfo.clear();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Bookmarks and highlights draw their ids from this one sequence, so an id never names both.
	 */
	public static int getNextCommonSequenceKeyNumber(InnEpubViewerParam param) {
		InnEpubViewerParam.ContentInfo info = param.contentInfo;
		// Starts from the stored key and raises it to the largest id in either list, so ids that
		// arrived through sync are not handed out again. Example: key 4, bookmark ids 2 and 7 and
		// highlight id 5 give 8.
		int last = info.lastSequenceKey;
		for (int i = 0; i < info.arrBookmarkInfo.size(); i++) {
			last = Math.max(last, info.arrBookmarkInfo.get(i).id);
		}
		for (int i = 0; i < info.arrHighlightInfo.size(); i++) {
			last = Math.max(last, info.arrHighlightInfo.get(i).id);
		}
		// Stored back, so the next call starts above this id even before the new item is in a
		// list.
		info.lastSequenceKey = last + 1;
		return info.lastSequenceKey;
	}

	public static void debugPrint_Bookmark(InnEpubViewerParam param, String title) {
		if (!debug) return;
		for (int i = 0; i < param.contentInfo.arrBookmarkInfo.size(); i++) {
			InnEpubViewerParam.BookmarkInfo info = param.contentInfo.arrBookmarkInfo.get(i);
			Log.v(TAG, CLASS + ", " + title + " bookmark[" + i + "] id:" + info.id + ", spine:" + info.spineIndex + ", cfi:" + info.cfi + ", date:" + info.createDate);
		}
	}

	public static void debugPrint_ViewOption(InnEpubViewerParam param, String title) {
		if (!debug) return;
		InnEpubViewerParam.ViewOptionInfo o = param.viewOptionInfo;
		Log.v(TAG, CLASS + ", " + title + " textSize:" + o.textSizeIndex + ", lineSize:" + o.textLineSizeIndex + ", theme:" + o.themeModeIndex
				+ ", orientation:" + o.screenOrientationIndex + ", pageEffect:" + o.pageEffectIndex + ", css:" + o.cssOptionIndex);
	}

	/**
	 * Page counts per spine, stored under a key made of everything that changes the layout.
	 */
	public static class Paging {

		/**
		 * Holds exactly three ':' (the web view key is split on them) and changes with the text
		 * size, line size, css option, orientation and paging script version.
		 */
		public static String getKeyString(InnEpubViewerParam param) {
			InnEpubViewerParam.ViewOptionInfo o = param.viewOptionInfo;
			// Example: script version 1, os version 30, text size 12, line size 2, css 0 and
			// orientation 1 give "P1_30:12:2_0:1". Theme and page effect are not in the key, so
			// changing them keeps the counts.
			return "P" + param.scriptPagingVersion + "_" + param.osVersion + ":" + o.textSizeIndex + ":" + o.textLineSizeIndex + "_" + o.cssOptionIndex + ":" + o.screenOrientationIndex;
		}

		public static boolean isExistPageInfo(InnEpubViewerParam param, String key) {
			return param.contentInfo.pageInfo.get(key) != null;
		}

		public static void insertPageInfo(InnEpubViewerParam param, String key, int spineCount) {
			// An existing entry under the same key is replaced, so its counts restart at -1. A
			// spineCount of 0 stores an empty array, which getNotUpdatedSpineIndex reports as
			// fully counted (-1).
			int[] counts = new int[spineCount];
			for (int i = 0; i < spineCount; i++) {
				counts[i] = -1;
			}
			param.contentInfo.pageInfo.put(key, counts);
		}

		/** First spine whose pages are not counted yet (0 when the key has no entry), -1 when all are. */
		public static int getNotUpdatedSpineIndex(InnEpubViewerParam param, String key) {
			int[] counts = param.contentInfo.pageInfo.get(key);
			if (counts == null) return 0;
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] < 0) return i;
			}
			return -1;
		}

		public static void updatePageCount(InnEpubViewerParam param, String key, int spineIndex, int pageCount) {
			int[] counts = param.contentInfo.pageInfo.get(key);
			// An unknown key or an index outside the array is ignored without error.
			if (counts != null && spineIndex >= 0 && spineIndex < counts.length) {
				counts[spineIndex] = pageCount;
			}
		}

		/** Pages before the spine: sum of the counts of spines 0 .. spineIndex-1. */
		public static int getSpineStartPageNo(InnEpubViewerParam param, String key, int spineIndex) {
			// Spine 0 passes -1, so the sum loop never runs and the start is 0.
			return getSumPageCount_StartToSpineIndex(param, key, spineIndex - 1);
		}

		/** Sum of the counts of spines 0 .. spineIndex (inclusive). */
		public static int getSumPageCount_StartToSpineIndex(InnEpubViewerParam param, String key, int spineIndex) {
			int[] counts = param.contentInfo.pageInfo.get(key);
			int sum = 0;
			if (counts == null) return sum;
			// Uncounted (-1) and zero entries add nothing. Example: counts [3, -1, 5] sum to 3 for
			// spineIndex 1 and to 8 for spineIndex 2.
			for (int i = 0; i <= spineIndex && i < counts.length; i++) {
				if (counts[i] > 0) sum += counts[i];
			}
			return sum;
		}

		public static int getTotalPageCount(InnEpubViewerParam param, String key) {
			// The i < counts.length bound ends the loop, so this sums the whole array.
			return getSumPageCount_StartToSpineIndex(param, key, Integer.MAX_VALUE - 1);
		}

		/** The spine holding the book-wide page number (1-based); the last spine past the end. */
		public static int getSpineIndexFromPageNo(InnEpubViewerParam param, String key, int pageNo) {
			int[] counts = param.contentInfo.pageInfo.get(key);
			// No entry, or an empty one, maps every page to spine 0.
			if (counts == null || counts.length == 0) return 0;
			int sum = 0;
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) sum += counts[i];
				// Example: counts [3, -1, 5] and page 4: the sum is 3 after spine 0, spine 1 adds
				// nothing, spine 2 brings it to 8, so spine 2 is returned. A page of 0 or less
				// returns 0.
				if (pageNo <= sum) return i;
			}
			return counts.length - 1;
		}
	}

	public static class BookMark {

		public static int addBookmarkData_ForSync(InnEpubViewerParam param, int spineIndex, String cfi, String headline, Date date) {
			// The date is stored as its GMT string; a null date throws before the bookmark is
			// added.
			int id = getNextCommonSequenceKeyNumber(param);
			param.contentInfo.arrBookmarkInfo.add(new InnEpubViewerParam.BookmarkInfo(spineIndex, id, cfi, headline, date.toGMTString()));
			return id;
		}

		public static Boolean deleteBookmarkData_ForSync(InnEpubViewerParam param, int id) {
			ArrayList<InnEpubViewerParam.BookmarkInfo> list = param.contentInfo.arrBookmarkInfo;
			// Removes only the first bookmark with this id; false when none has it.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == id) {
					list.remove(i);
					return true;
				}
			}
			return false;
		}

		/** Removes the bookmark at this spine and CFI and returns its id, or -1 when none. */
		public static int deleteBookmarkData(InnEpubViewerParam param, int spineIndex, String cfi) {
			ArrayList<InnEpubViewerParam.BookmarkInfo> list = param.contentInfo.arrBookmarkInfo;
			for (int i = 0; i < list.size(); i++) {
				InnEpubViewerParam.BookmarkInfo info = list.get(i);
				// Both spine and CFI must match; a null cfi argument never matches, since
				// equals(null) is false.
				if (info.spineIndex == spineIndex && info.cfi != null && info.cfi.equals(cfi)) {
					list.remove(i);
					return info.id;
				}
			}
			return -1;
		}
	}

	public static class Highlight {

		public static int addHighlightData_ForSync(InnEpubViewerParam param, int spineIndex, String startCfi, String endCfi, String selectedText, String memo, Date date) {
			int id = getNextCommonSequenceKeyNumber(param);
			// Each highlight added here starts with this fixed colour; updateHighlightColor or
			// updateHighlightData changes it later.
			param.contentInfo.arrHighlightInfo.add(new InnEpubViewerParam.HighlightInfo(spineIndex, id, startCfi, endCfi, selectedText, memo, "#0674d5", date.toGMTString()));
			return id;
		}

		public static Boolean deleteHighlightData_ForSync(InnEpubViewerParam param, int id) {
			// Delegates, so sync and local deletes behave alike: the first match is removed, false
			// when there is none.
			return deleteHighlightData(param, id);
		}

		public static Boolean updateHighlightData_ForSync(InnEpubViewerParam param, int id, String memo, Date date) {
			InnEpubViewerParam.HighlightInfo info = getHighlightData(param, id);
			// An unknown id changes nothing and returns false.
			if (info == null) return false;
			info.memo = memo;
			// createDate is overwritten with the edit time, so it holds the last change rather
			// than the creation.
			info.createDate = date.toGMTString();
			return true;
		}

		public static InnEpubViewerParam.HighlightInfo getHighlightData(InnEpubViewerParam param, int id) {
			ArrayList<InnEpubViewerParam.HighlightInfo> list = param.contentInfo.arrHighlightInfo;
			for (int i = 0; i < list.size(); i++) {
				// Linear search returning the first match; null when the id is not in the list.
				if (list.get(i).id == id) return list.get(i);
			}
			return null;
		}

		public static void updateHighlightColor(InnEpubViewerParam param, int id, String color, String gmtDate) {
			InnEpubViewerParam.HighlightInfo info = getHighlightData(param, id);
			// Unknown ids are ignored; gmtDate is stored as given, without formatting.
			if (info != null) {
				info.color = color;
				info.createDate = gmtDate;
			}
		}

		public static void updateHighlightData(InnEpubViewerParam param, int id, String memo, String color, String gmtDate) {
			InnEpubViewerParam.HighlightInfo info = getHighlightData(param, id);
			if (info != null) {
				info.memo = memo;
				info.color = color;
				info.createDate = gmtDate;
			}
		}

		public static Boolean deleteHighlightData(InnEpubViewerParam param, int id) {
			ArrayList<InnEpubViewerParam.HighlightInfo> list = param.contentInfo.arrHighlightInfo;
			// Same first-match removal as the bookmark delete by id.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == id) {
					list.remove(i);
					return true;
				}
			}
			return false;
		}
	}
}
