/*
 * Holds one row of a joined content and storage view as public fields, filled from a map of column
 * names to string values. The constructor hands the map to reset, which copies each key that is
 * present into its field, parsing the integer and double columns and turning null strings into
 * empty text. A key that is absent leaves its field at its current value, so calling reset on an
 * existing object merges the new values over the old ones. clone makes a field-by-field copy, and
 * DebugPrint writes every field to the log only while the static flag D is true.
 */
package com.welvador.abooka.dao;

import android.util.Log;

import java.util.HashMap;

public class AbookaSQLiteView_ContentBizRow implements Cloneable {

	/**
	 * Prefix put in front of every log line that DebugPrint writes.
	 */
	private static String CLASS = "AbookaSQLiteView_ContentBizRowUtil";
	private static final String TAG = "inno";

	/**
	 * Gates all output of DebugPrint; because it is static, one setting applies to every instance.
	 */
	private static boolean D = false;

	/**
	 * The id fields and sm_contentCount stay at -1 when the map never supplied their key, because
	 * reset only overwrites fields whose key is present.
	 */
	public int cm_contentId = -1;
	public int cm_storageId = -1;
	/**
	 * String fields start as empty text rather than null, and reset keeps it that way by storing
	 * "" for any key mapped to null.
	 */
	public String cm_uuid = "";
	public String cm_type = "";
	public String cm_oriFileFullpath = "";
	public String cm_drmType = "";
	public String cm_regdDate = "";
	public String cm_modDate = "";
	public String cm_title = "";
	public String cm_publisher = "";
	public String cm_writer = "";
	public String cm_lastReadDate = "";
	public String cm_positionRate = "";
	public String cm_storeName = "";
	public String cm_storeUrl = "";
	public String cm_licenseTerm = "";
	public String cm_drmLicense = "";
	public String cm_ebookData = "";
	public String cm_mainUrl = "";
	public String cm_libCd = "";
	/**
	 * Flag and layout fields default to 0 and are parsed with Integer.valueOf; the three double
	 * fields below default to 0.0.
	 */
	public int cm_isRtn = 0;
	public int cm_isRead = 0;
	public double cm_page_index = 0.0;
	public double cm_position = 0.0;
	public double cm_last_position = 0.0;
	public int cm_isVerticalWriting = 0;
	public int cm_spread = 0;
	public int cm_orientation = 0;
	public int cm_isFixedLayout =0;
	public String cm_LastRead = "";

	/**
	 * The storage columns come from keys with the SM_ prefix; sm_storageId is filled separately
	 * from cm_storageId and can hold a different value.
	 */
	public int sm_storageId = -1;
	public String sm_storageTitle = "";
	public String sm_storagePassword = "";
	public int sm_storageOrder = 0;
	public int sm_contentCount = -1;
	public String sm_regDate = "";
	public String sm_modDate = "";




	/**
	 * The map must be non-null, since reset calls containsKey on it directly.
	 */
	public AbookaSQLiteView_ContentBizRow(HashMap<String, String> item) {
		reset(item);
	}

	/**
	 * Checks each key with containsKey, so a key mapped to null still counts as present. For
	 * example, a map holding CM_CONTENT_ID "12" and CM_TITLE null sets cm_contentId to 12 and
	 * cm_title to "", and leaves every other field as it was. Numeric parsing throws on null or
	 * non-numeric text, and any fields assigned before that point keep their new values.
	 */
	public void reset(HashMap<String, String> item) {
		if (item.containsKey("CM_CONTENT_ID")) {
			// Integer.valueOf accepts an optional sign and digits, so "07" gives 7, while " 7"
			// with a space throws NumberFormatException.
			cm_contentId = Integer.valueOf(item.get("CM_CONTENT_ID"));
		}
		if (item.containsKey("CM_STORAGE_ID")) {
			cm_storageId = Integer.valueOf(item.get("CM_STORAGE_ID"));
		}
		if (item.containsKey("CM_UUID")) {
			cm_uuid = item.get("CM_UUID");
			// Maps a present-but-null value to "", so string fields never become null through
			// reset.
			cm_uuid = (cm_uuid == null ? "" : cm_uuid);
		}
		if (item.containsKey("CM_TYPE")) {
			cm_type = item.get("CM_TYPE");
			cm_type = (cm_type == null ? "" : cm_type);
		}
		if (item.containsKey("CM_ORG_FILE_FULL_PATH")) {
			cm_oriFileFullpath = item.get("CM_ORG_FILE_FULL_PATH");
			cm_oriFileFullpath = (cm_oriFileFullpath == null ? ""
					: cm_oriFileFullpath);
		}
		if (item.containsKey("CM_DRM_TYPE")) {
			cm_drmType = item.get("CM_DRM_TYPE");
			cm_drmType = (cm_drmType == null ? "" : cm_drmType);
		}
		if (item.containsKey("CM_REG_DATE")) {
			cm_regdDate = item.get("CM_REG_DATE");
			cm_regdDate = (cm_regdDate == null ? "" : cm_regdDate);
		}
		if (item.containsKey("CM_MOD_DATE")) {
			cm_modDate = item.get("CM_MOD_DATE");
			cm_modDate = (cm_modDate == null ? "" : cm_modDate);
		}
		if (item.containsKey("CM_TITLE")) {
			cm_title = item.get("CM_TITLE");
			cm_title = (cm_title == null ? "" : cm_title);
		}
		if (item.containsKey("CM_PUBLISHER")) {
			cm_publisher = item.get("CM_PUBLISHER");
			cm_publisher = (cm_publisher == null ? "" : cm_publisher);
		}
		if (item.containsKey("CM_WRITER")) {
			cm_writer = item.get("CM_WRITER");
			cm_writer = (cm_writer == null ? "" : cm_writer);
		}
		if (item.containsKey("CM_LAST_READ_DATE")) {
			cm_lastReadDate = item.get("CM_LAST_READ_DATE");
			cm_lastReadDate = (cm_lastReadDate == null ? "" : cm_lastReadDate);
		}
		if (item.containsKey("CM_POSITION_RATE")) {
			cm_positionRate = item.get("CM_POSITION_RATE");
			cm_positionRate = (cm_positionRate == null ? "" : cm_positionRate);
		}
		if (item.containsKey("CM_STORE_NAME")) {
			cm_storeName = item.get("CM_STORE_NAME");
			cm_storeName = (cm_storeName == null ? "" : cm_storeName);
		}
		if (item.containsKey("CM_STORE_URL")) {
			cm_storeUrl = item.get("CM_STORE_URL");
			cm_storeUrl = (cm_storeUrl == null ? "" : cm_storeUrl);
		}
		if (item.containsKey("CM_LICENSE_TERM")) {
			cm_licenseTerm = item.get("CM_LICENSE_TERM");
			cm_licenseTerm = (cm_licenseTerm == null ? "" : cm_licenseTerm);
		}
		if (item.containsKey("CM_DRM_LICENSE")) {
			cm_drmLicense = item.get("CM_DRM_LICENSE");
			cm_drmLicense = (cm_drmLicense == null ? "" : cm_drmLicense);
		}
		if (item.containsKey("CM_EBOOK_INFO")) {
			cm_ebookData = item.get("CM_EBOOK_INFO");
			cm_ebookData = (cm_ebookData == null ? "" : cm_ebookData);
		}
		if (item.containsKey("CM_MAIN_URL")) {
			cm_mainUrl = item.get("CM_MAIN_URL");
			cm_mainUrl = (cm_mainUrl == null ? "" : cm_mainUrl);
		}
		if (item.containsKey("CM_LIB_CD")) {
			cm_libCd = item.get("CM_LIB_CD");
			cm_libCd = (cm_libCd == null ? "" : cm_libCd);
		}

		// Stored as plain ints as they appear in the map; "1" gives 1, and nothing limits the
		// value to 0 or 1.
		if (item.containsKey("CM_ISRTN")) {
			cm_isRtn = Integer.valueOf(item.get("CM_ISRTN"));
		}
		if (item.containsKey("CM_ISREAD")) {
			cm_isRead = Integer.valueOf(item.get("CM_ISREAD"));
		}

		if (item.containsKey("CM_PAGE_INDEX")) {
			// Double.valueOf accepts forms such as "0.25" or "3", which becomes 3.0; leading and
			// trailing whitespace is trimmed before parsing.
			cm_page_index = Double.valueOf(item.get("CM_PAGE_INDEX"));
		}
		if (item.containsKey("CM_POSITION")) {
			cm_position = Double.valueOf(item.get("CM_POSITION"));
		}
		if (item.containsKey("CM_LAST_POSITION")) {
			cm_last_position = Double.valueOf(item.get("CM_LAST_POSITION"));
		}
		if (item.containsKey("CM_ISVERTICALWRITING")) {
			cm_isVerticalWriting = Integer.valueOf(item
					.get("CM_ISVERTICALWRITING"));
		}
		if (item.containsKey("CM_SPREAD")) {
			cm_spread = Integer.valueOf(item.get("CM_SPREAD"));
		}
		if (item.containsKey("CM_ORIENTATION")) {
			cm_orientation = Integer.valueOf(item.get("CM_ORIENTATION"));
		}
		if (item.containsKey("CM_ISFIXEDLAYOUT")) {
			cm_isFixedLayout = Integer.valueOf(item.get("CM_ISFIXEDLAYOUT"));
		}
		// CM_LAST_READ is a different key from CM_LAST_READ_DATE, and the two fill separate
		// fields.
		if (item.containsKey("CM_LAST_READ")) {
			cm_LastRead = item.get("CM_LAST_READ");
			cm_LastRead = (cm_LastRead == null ? "" : cm_LastRead);
		}

		// The storage keys are read after all the content keys, so a parse failure here leaves
		// every content field already updated.
		if (item.containsKey("SM_STORAGE_ID")) {
			sm_storageId = Integer.valueOf(item.get("SM_STORAGE_ID"));
		}
		if (item.containsKey("SM_STORAGE_TITLE")) {
			sm_storageTitle = item.get("SM_STORAGE_TITLE");
			sm_storageTitle = (sm_storageTitle == null ? "" : sm_storageTitle);
		}
		if (item.containsKey("SM_STORAGE_PASSWORD")) {
			sm_storagePassword = item.get("SM_STORAGE_PASSWORD");
			sm_storagePassword = (sm_storagePassword == null ? ""
					: sm_storagePassword);
		}
		if (item.containsKey("SM_STORAGE_ORDER")) {
			sm_storageOrder = Integer.valueOf(item.get("SM_STORAGE_ORDER"));
		}
		if (item.containsKey("SM_CONTENT_COUNT")) {
			sm_contentCount = Integer.valueOf(item.get("SM_CONTENT_COUNT"));
		}
		if (item.containsKey("SM_REG_DATE")) {
			sm_regDate = item.get("SM_REG_DATE");
			sm_regDate = (sm_regDate == null ? "" : sm_regDate);
		}
		if (item.containsKey("SM_MOD_DATE")) {
			sm_modDate = item.get("SM_MOD_DATE");
			sm_modDate = (sm_modDate == null ? "" : sm_modDate);
		}



	}

	/**
	 * Object.clone copies each field value; the copy shares the same immutable String objects, and
	 * a later reset on either object does not change the other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The title appears between separator lines; storage fields are logged first, then content
	 * fields, one line each.
	 */
	public void DebugPrint(String title) {

		if (D) {
			Log.v(TAG, CLASS + "==========================================================");
			Log.v(TAG, CLASS + "=" + title);
			Log.v(TAG, CLASS + "==========================================================");

			Log.v(TAG, CLASS + ", sm_storageId       :" + sm_storageId);
			Log.v(TAG, CLASS + ", sm_storageTitle    :" + sm_storageTitle);
			// the password itself is never written to the log
			Log.v(TAG, CLASS + ", sm_storagePassword :"
					+ (sm_storagePassword == null || sm_storagePassword.length() == 0 ? sm_storagePassword : "****"));
			// Numeric values are concatenated directly, so -1 shows up for ids the map never
			// supplied.
			Log.v(TAG, CLASS + ", sm_storageOrder    :" + sm_storageOrder);
			Log.v(TAG, CLASS + ", sm_contentCount    :" + sm_contentCount);
			Log.v(TAG, CLASS + ", sm_regDate         :" + sm_regDate);
			Log.v(TAG, CLASS + ", sm_modDate         :" + sm_modDate);
			// Content fields follow in the same order in which reset reads their keys.
			Log.v(TAG, CLASS + ", cm_contentId       :" + cm_contentId);
			Log.v(TAG, CLASS + ", cm_storageId       :" + cm_storageId);
			Log.v(TAG, CLASS + ", cm_uuid            :" + cm_uuid);
			Log.v(TAG, CLASS + ", cm_type            :" + cm_type);
			Log.v(TAG, CLASS + ", cm_oriFileFullpath :" + cm_oriFileFullpath);
			Log.v(TAG, CLASS + ", cm_drmType         :" + cm_drmType);
			Log.v(TAG, CLASS + ", cm_regdDate        :" + cm_regdDate);
			Log.v(TAG, CLASS + ", cm_modDate         :" + cm_modDate);
			Log.v(TAG, CLASS + ", cm_title           :" + cm_title);
			Log.v(TAG, CLASS + ", cm_publisher       :" + cm_publisher);
			Log.v(TAG, CLASS + ", cm_writer          :" + cm_writer);
			Log.v(TAG, CLASS + ", cm_lastReadDate    :" + cm_lastReadDate);
			Log.v(TAG, CLASS + ", cm_positionRate    :" + cm_positionRate);
			Log.v(TAG, CLASS + ", cm_storeName       :" + cm_storeName);
			Log.v(TAG, CLASS + ", cm_storeUrl        :" + cm_storeUrl);
			Log.v(TAG, CLASS + ", cm_licenseTerm     :" + cm_licenseTerm);
			Log.v(TAG, CLASS + ", cm_drmLicense      :" + cm_drmLicense);
			Log.v(TAG, CLASS + ", cm_ebookData       :" + cm_ebookData);
			Log.v(TAG, CLASS + ", cm_mainUrl       :" + cm_mainUrl);
			Log.v(TAG, CLASS + ", cm_libCd       :" + cm_libCd);
			Log.v(TAG, CLASS + ", cm_isRtn       :" + cm_isRtn);
			Log.v(TAG, CLASS + ", cm_isRead       :" + cm_isRead);
			Log.v(TAG, CLASS + ", cm_page_index       :" + cm_page_index);
			Log.v(TAG, CLASS + ", cm_position       :" + cm_position);
			Log.v(TAG, CLASS + ", cm_last_position       :" + cm_last_position);
			Log.v(TAG, CLASS + ", cm_isVerticalWriting       :" + cm_isVerticalWriting);
			Log.v(TAG, CLASS + ", cm_spread       :" + cm_spread);
			Log.v(TAG, CLASS + ", cm_orientation       :" + cm_orientation);
			Log.v(TAG, CLASS + ", cm_isFixedLayout       :" + cm_isFixedLayout);
			Log.v(TAG, CLASS + ", cm_LastRead       :" + cm_LastRead);





			// Closing separator that marks the end of one object's dump in the log.
			Log.v(TAG, CLASS + "==========================================================");
		}
	}

}
