/*
 * Turns a link URL into a SpineLink by splitting off the anchor and looking up the path in the
 * activity's spine map.
 */
package com.welvador.abookalib;

import com.welvador.abookalib.epub.EpubMeta;
import com.welvador.abookalib.epub.EpubMetaUtil;

public final class SpineLinkParser {
	public static SpineLink parse(InnEpubViewer_Main_Activity activity, String url) {

		SpineLink link = new SpineLink();

		try {
			String linkValue = url;
			if (linkValue.startsWith("file://")) {
				linkValue = linkValue.substring(7);
			}
			String[] split = linkValue.split("#");
			link.path = split[0];
			link.anchor = "";
			if (split.length == 2) {
				link.anchor = split[1];
			}

			// epub스파인에서 검색
			final EpubMeta epubMeta = activity.epubMeta;

			link.spineIndex = EpubMetaUtil.indexOfFile(activity.spineMap, link.path);
			if (link.spineIndex == -1) {
				link.found = false;
			} else {
				link.found = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null url, returns null rather than a partly filled link.
			link = null;
		}
		return link;
	}
}
