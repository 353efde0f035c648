/*
 * Collects navigation items during parsing by position, each carrying the index of its parent in
 * the same list. SetItem appends and maps the new position to the item, so GetItem by index and by
 * a decimal string return the same item. clear nulls both collections, after which the instance
 * can't be used.
 */
package com.welvador.common.epub;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 네비게이션 목차가 들어있는 ncx 파일을 parsing하기 위한 임시 리스트
 */
public class InnEpubMeta_NcxFile_NaviTempList {
	//로깅용 태그
	private static final String TAG = "inno";

	private static String CLASS = "InnEpubMeta_NcxFile_NaviTempList"; 
	private static boolean D = false;

	public static final class InnEpubMeta_NcxFile_NaviTempItem extends InnEpubMeta_NcxFile_NavItem {
		/**
		 * Parent index for an item with no enclosing item.
		 */
		public 	static final int NONE_PARENT = -1;
		/**
		 * Index in this list of the enclosing item; package-private so the parsers set it
		 * directly.
		 */
		int	parentItemIndex = NONE_PARENT;
	}

	private List<InnEpubMeta_NcxFile_NaviTempItem> 		mItems 		= new ArrayList<InnEpubMeta_NcxFile_NaviTempItem>();		
	private HashMap<Integer, InnEpubMeta_NcxFile_NaviTempItem> 	mItemsByKey = new HashMap<Integer, InnEpubMeta_NcxFile_NaviTempItem>();
	
	public InnEpubMeta_NcxFile_NaviTempList() {
		mItems.clear();
		mItemsByKey.clear();
	}
	
	public void clear() {
		mItems.clear();
		this.mItems = null;
		mItemsByKey.clear();
		this.mItemsByKey = null;
	}
	
	public synchronized void SetItem(InnEpubMeta_NcxFile_NaviTempItem v) {
		// Both checks only log: a null item is still added, and a cleared list still fails on add.
		if (v == null) {
			Log.e(TAG, CLASS + ", " + "SetItem, v is null");
		}
		if (this.mItems == null) {
			Log.e(TAG, CLASS + ", " + "SetItem, this.mItems is null");
		}
		mItems.add(v);
		mItemsByKey.put(mItems.size()-1, v);
	}
	
	public synchronized int GetCount() {
		return mItems.size();
	}
	
	public InnEpubMeta_NcxFile_NaviTempItem GetItem(String sKey) {
		// The key must be a decimal number; anything else makes Integer.valueOf throw
		// NumberFormatException.
		return mItemsByKey.get(Integer.valueOf(sKey));
	}
	public InnEpubMeta_NcxFile_NaviTempItem GetItem(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}


}
