package com.welvador.abookalib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class  InnBaseAdapter_LinearLayout extends LinearLayout
{
	private static String debugTag = "InnBaseAdapter_LinearLayout";
	private static boolean debugEnabled = false;
	private final Context context;
	private final HashMapListAdapter itemListener;
	private int viewIndex = -1;

	/**
	 * Called by the list adapter for every row it hands out, new or recycled, once the row's own
	 * fields are set.
	 */
	public abstract void bindItem(int index);
	
	public InnBaseAdapter_LinearLayout(Context context,
			HashMapListAdapter itemListener,
			int itemLayoutId,
			int itemIndex
			) {
		super(context);
        this.itemListener = itemListener;
        this.context = context;
        this.viewIndex = itemIndex;
        
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated layout becomes this view's children.
        inflater.inflate(itemLayoutId, this, true);
	}
}
