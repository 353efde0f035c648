/*
 * Keeps manifest entries in insertion order and maps them by Id, so an entry can be found by
 * position or by Id. A repeated Id keeps both entries in the list, while the map returns the later
 * one. GetItem by index returns null out of range, and clear nulls both collections.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * opf의 manifest를 담는 클래스
 */
public class InnEpubMeta_OpfFile_ManifestItemList {
	private List<InnEpubMeta_OpfFile_ManifestItem> 				mItems 		= new ArrayList<InnEpubMeta_OpfFile_ManifestItem>();		
	private HashMap<String, InnEpubMeta_OpfFile_ManifestItem> 	mItemsByKey = new HashMap<String, InnEpubMeta_OpfFile_ManifestItem>();
	
	public InnEpubMeta_OpfFile_ManifestItemList() {
		this.mItems.clear();
		this.mItemsByKey.clear();
	}
	
	public void clear() {
		this.mItems.clear();
		this.mItems = null;
		this.mItemsByKey.clear();
		this.mItemsByKey = null;
	}
	
	public void SetItem(InnEpubMeta_OpfFile_ManifestItem v) {
		mItems.add(v);
		mItemsByKey.put(v.Id, v);
	}
	
	public int GetCount() {
		return mItems.size();
	}
	
	public InnEpubMeta_OpfFile_ManifestItem GetItem(String sKey) {
		return mItemsByKey.get(sKey);
	}
	public InnEpubMeta_OpfFile_ManifestItem GetItem(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}

}
