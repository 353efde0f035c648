/*
 * Stores navigation items in insertion order and also maps them by Id. SetItem adds to both, so a
 * repeated Id keeps every item in the list but only the last one in the map. GetItem by index
 * returns null out of range. clear nulls both collections, so any later call on the instance
 * throws NullPointerException.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 네비게이션 목차가 들어있는 ncx 파일의 아이템들
 */
public class InnEpubMeta_NcxFile_NavItemList {
	private List<InnEpubMeta_NcxFile_NavItem> 				mItems 		= new ArrayList<InnEpubMeta_NcxFile_NavItem>();		
	private HashMap<String, InnEpubMeta_NcxFile_NavItem> 	mItemsByKey = new HashMap<String, InnEpubMeta_NcxFile_NavItem>();
	
	public InnEpubMeta_NcxFile_NavItemList() {
		this.mItems.clear();
		this.mItemsByKey.clear();
	}
	
	public void clear() {
		this.mItems.clear();
		this.mItems = null;
		this.mItemsByKey.clear();
		this.mItemsByKey = null;
	}
	
	public void SetItem(InnEpubMeta_NcxFile_NavItem v) {
		mItems.add(v);
		mItemsByKey.put(v.Id, v);
	}
	
	public int GetCount() {
		return mItems.size();
	}
	
	public InnEpubMeta_NcxFile_NavItem GetItem(String sKey) {
		return mItemsByKey.get(sKey);
	}
	public InnEpubMeta_NcxFile_NavItem GetItem(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}


}
