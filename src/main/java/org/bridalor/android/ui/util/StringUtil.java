package org.bridalor.android.ui.util;

import com.androidquery.util.XmlDom;
import com.welvador.common.util.InnFilePathUtil;

import java.util.List;

/**
 * Reads values out of the catalogue feed entries. Every getter gives "" rather than null when the
 * entry, tag or attribute is missing, so callers may trim and compare the result directly.
 */
public class StringUtil {

	/**
	 * Last segment of a path: "/sdcard/books/a.epub" gives "a.epub".
	 */
	public static String getFileFullName(String path) {
		return path == null ? "" : InnFilePathUtil.GetFileNameFromPath(path);
	}

	/**
	 * Text of the first tag under entry i.
	 */
	public static String getString(List<XmlDom> entries, int i, String tag) {
		try {
			return nvl(entries.get(i).text(tag));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Text of child under the first tag of entry i.
	 */
	public static String getTagString(List<XmlDom> entries, int i, String tag, String child) {
		try {
			return nvl(entries.get(i).tag(tag).text(child));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Attribute attr of the n-th tag of entry i.
	 */
	public static String getTagsString(List<XmlDom> entries, int i, String tag, int n, String attr) {
		try {
			return nvl(entries.get(i).tags(tag).get(n).attr(attr));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Text of child under the n-th tag of entry i.
	 */
	public static String getTagsTextString(List<XmlDom> entries, int i, String tag, int n, String child) {
		try {
			return nvl(entries.get(i).tags(tag).get(n).text(child));
		} catch (Exception e) {
			return "";
		}
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}
}
