/*
 * Keeps guide entries in insertion order and maps them by Type. A second entry with the same Type
 * stays in the list but replaces the first one in the map. Index lookups out of range return null,
 * and after clear both collections are null.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * opf의 guide를 담는 클래스 
 */
public class InnEpubMeta_OpfFile_GuideItemList {
	private List<InnEpubMeta_OpfFile_GuideItem> 				mItems 		= new ArrayList<InnEpubMeta_OpfFile_GuideItem>();		
	private HashMap<String, InnEpubMeta_OpfFile_GuideItem> 	mItemsByKey = new HashMap<String, InnEpubMeta_OpfFile_GuideItem>();
	
	public void clear() {
		this.mItems.clear();
		this.mItems = null;
		this.mItemsByKey.clear();
		this.mItemsByKey = null;
	}
	
	public int GetCount() {
		return this.mItems.size();
	}
	
	public void SetItem(InnEpubMeta_OpfFile_GuideItem v) {
		mItems.add(v);
		mItemsByKey.put(v.Type, v);
	}
	public InnEpubMeta_OpfFile_GuideItem GetItem(String sKey) {
		return mItemsByKey.get(sKey);
	}
	public InnEpubMeta_OpfFile_GuideItem GetItem(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}
}
