package com.welvador.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter over rows of HashMap. getView makes a row through getNewLayout when none is given
 * to reuse, and then binds the row's data with setDataAndInitUI, for new and reused rows alike.
 */
public abstract class InnBaseAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<HashMap<String, Object>> items = null;
	private int resourceLayoutId = -1;
	
	public InnBaseAdapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
		this.mContext = context;
		this.items = items;
		this.resourceLayoutId = resourceLayoutId;
	}
	
	public abstract InnBaseAdapter_LinearLayout getNewLayout(Context context, InnBaseAdapter adapter, int resourceLayoutId, int position);
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InnBaseAdapter_LinearLayout layout;
		if ( convertView == null ) {
			layout = getNewLayout(mContext, this, resourceLayoutId, position);
		} else {
			layout = (InnBaseAdapter_LinearLayout) convertView;
		}
		// After construction, so the row's own field initialisers have run.
		layout.setDataAndInitUI(mContext, position);
		return layout;
	}
}
