/*
 * Keeps rootfile entries both in document order and indexed by FullPath. A duplicate FullPath
 * appears twice in the list, but the map keeps only the last one. clear nulls both collections, so
 * the instance cannot be used afterwards.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InnEpubMeta_ContainerFile_RootFileItemList {
	private List<InnEpubMeta_ContainerFile_RootFileItem> 	mItems			= new ArrayList<InnEpubMeta_ContainerFile_RootFileItem>();
	private HashMap<String, InnEpubMeta_ContainerFile_RootFileItem> 	mItemsByKey		= new HashMap<String, InnEpubMeta_ContainerFile_RootFileItem>();
	
	public void clear()
	{
		mItems.clear();
		mItems = null;
		
		mItemsByKey.clear();
		mItemsByKey = null;
	}
	
	public int GetCount() {
		return mItems.size();
	}
	
	public void SetItem(InnEpubMeta_ContainerFile_RootFileItem v) {
		mItems.add(v);
		mItemsByKey.put( v.FullPath, v);
	}
	
	public InnEpubMeta_ContainerFile_RootFileItem GetItem( String Key) {
		return mItemsByKey.get(Key);
	}
	
	public InnEpubMeta_ContainerFile_RootFileItem GetItem(int index) {
		// An out-of-range index returns null.
		if(index >= 0 && index < mItems.size() )
			return mItems.get(index);
		else return null;
	}
	
}
