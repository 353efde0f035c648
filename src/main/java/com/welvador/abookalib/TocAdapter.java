/*
 * List adapter over HashMap table-of-contents entries that builds each row as a TocItemView tied
 * to the TOC layer.
 */
package com.welvador.abookalib;

import android.content.Context;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.List;

final class TocAdapter extends HashMapListAdapter {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	public TocAdapter(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, Context context, List dataMap, int itemLayoutId) {
		super(context, dataMap, itemLayoutId);
		this.tocLayer=tocLayer;
	}

	/**
	 * Each row gets the layer so it can read its map from tocLayer.adapter and resolve view ids
	 * through the layer's res.
	 */
	@Override
	public InnBaseAdapter_LinearLayout createItemView(Context context, HashMapListAdapter listAdapter, int itemLayoutId, int position) {
		return new TocItemView(tocLayer, context, listAdapter, itemLayoutId, position);
	}
}
