/*
 * Supplies each row view of the bookmark list as a BookMarkItemAdapter tied to the bookmark layer.
 * Context, adapter, layout id and position are passed through unchanged.
 */
package com.welvador.abookalib;

import android.content.Context;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.List;

final class BookMarkListAdapter2 extends HashMapListAdapter {
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;

	public BookMarkListAdapter2(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer, final Context context, final List list, final int itemLayoutId) {
		super(context, list, itemLayoutId);
		this.bookMarkLayer = bookMarkLayer;
	}

	@Override
	public InnBaseAdapter_LinearLayout createItemView(final Context context, final HashMapListAdapter adapter, final int itemLayoutId, final int position) {
		return new BookMarkItemAdapter(this.bookMarkLayer, context, adapter, itemLayoutId, position);
	}
}
