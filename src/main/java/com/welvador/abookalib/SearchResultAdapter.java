/*
 * List adapter over HashMap search results. It builds each row as a SearchResultItemView holding
 * the search layer, from which the row reads its map and resources when bound.
 */
package com.welvador.abookalib;

import android.content.Context;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.List;

final class SearchResultAdapter extends HashMapListAdapter {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	public SearchResultAdapter(InnEpubViewer_Layer_Search_FrameLayout searchLayer, Context context, List dataMap, int itemLayoutId) {
		super(context, dataMap, itemLayoutId);
		this.searchLayer=searchLayer;
	}

	/**
	 * Called for each row the base adapter creates; passing the layer lets the row reach the
	 * adapter and the activity.
	 */
	@Override
	public InnBaseAdapter_LinearLayout createItemView(Context context, HashMapListAdapter listAdapter, int itemLayoutId, int position) {
		return new SearchResultItemView(searchLayer, context, listAdapter, itemLayoutId, position);
	}
}
