/*
 * A HashMapListAdapter over the memo list data that builds each row as a MemoListItemAdapter tied
 * to the memo layer. Each row can then read the layer's adapter, resources and dialog when it
 * binds.
 */
package com.welvador.abookalib;

import android.content.Context;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.List;

final class MemoListAdapterFactory extends HashMapListAdapter {
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;

    public MemoListAdapterFactory(final InnEpubViewer_Layer_Memo_FrameLayout instance,
                                  Context context, List dataList, int layoutId) {
        super(context, dataList, layoutId);
        memoLayer = instance;
    }

    /**
     * The position passed here becomes the row's position, which it uses to read its own map.
     */
    @Override
    public InnBaseAdapter_LinearLayout createItemView(
            Context context,
            HashMapListAdapter listAdapter, int itemLayoutId, int position
    ) {
        return new MemoListItemAdapter(
                memoLayer,
                context,
                listAdapter,
                itemLayoutId,
                position
        );
    }
}
