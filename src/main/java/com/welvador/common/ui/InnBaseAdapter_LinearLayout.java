package com.welvador.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * One row of an InnBaseAdapter: inflates its layout into itself. The data is bound later by
 * setDataAndInitUI (called from InnBaseAdapter.getView), never from this constructor.
 */
public abstract class InnBaseAdapter_LinearLayout extends LinearLayout {
	
	public InnBaseAdapter_LinearLayout(Context context, InnBaseAdapter adapter, int resourceLayoutId, int position) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resourceLayoutId, this, true);
	}
	
	public abstract void setDataAndInitUI(Context context, int position);
}
