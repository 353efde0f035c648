/*
 * Keeps the spine's itemrefs in the order SetItem adds them, together with the Toc string.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * opf의 spine을 담는 클래스
 */
public class InnEpubMeta_OpfFile_SpineItemList {
	public String								Toc		= "";
	private List<InnEpubMeta_OpfFile_SpineItem>	mItems	= new ArrayList<InnEpubMeta_OpfFile_SpineItem>();
	
	public void clear() {
		this.mItems.clear();
		this.mItems = null;
	}
	
	public void SetItem(InnEpubMeta_OpfFile_SpineItem v) {
		mItems.add(v);
	}
	
	public int GetItemCount() {
		return mItems.size();
	}
	
	/**
	 * An index outside 0 .. count-1 returns null instead of throwing.
	 */
	public InnEpubMeta_OpfFile_SpineItem GetItem(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}
}
