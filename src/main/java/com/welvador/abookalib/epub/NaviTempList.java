/*
 * Collects NavPoint2 items while a table of contents is parsed, so handlers can reach an item by
 * the position that parentIndex refers to. count and addItem are synchronized; getItem is not.
 */
package com.welvador.abookalib.epub;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 목차 파싱 중에 수집되는 임시 목록.
 */
public final class NaviTempList {
	private static String TAG = "InnEpubMeta_NcxFile_NaviTempList";
	private static boolean debugEnabled = false;


	private List items;
	private HashMap itemsByIndex;


	public NaviTempList()
	{
		items = new ArrayList();
		itemsByIndex = new HashMap();

		items.clear();
		itemsByIndex.clear();
	}


	public synchronized final int count() {
		return items.size();
	}

	public final NavPoint2 getItem(int index) {
		if(index < 0 || index >= items.size()) {
			return null;
		}

		return (NavPoint2)items.get(index);
	}

	synchronized public final void addItem(NavPoint2 navPoint) {
		if(navPoint == null) {
			Log.e("inno", TAG + ", SetItem, v is null");
		}
		if(items == null) {
			Log.e("inno", TAG + ", SetItem, this.mItems is null");
		}
		// A null navPoint is only logged and is still appended. Its map key is its list position,
		// so the third item gets key 2.
		items.add(navPoint);
		itemsByIndex.put(items.size() - 1, navPoint);
	}
}
