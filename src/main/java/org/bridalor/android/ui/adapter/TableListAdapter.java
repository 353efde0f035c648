/*
 * Lists an e-book's table of contents, one row per NavPoint, showing its text and its index plus
 * one as the page label. The caller owns the list and must call notifyDataSetChanged after
 * changing it so the cached count follows.
 */
package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skytree.epub.NavPoint;

import java.util.ArrayList;

import org.bridalor.android.ui.R;

public class TableListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<NavPoint> navPointList = null;
	private ViewHolder viewHolder = null;

	private Context mContext = null;

	class ViewHolder {
		public TextView tv_navpoint = null;
		public TextView tv_navpoint_page = null;
	}

	/**
	 * Cached list size returned by getCount; it is refreshed only in notifyDataSetChanged.
	 */
	private int size = 0;

	public TableListAdapter(Context context, ArrayList<NavPoint> navPointList) {
		this.inflater = LayoutInflater.from(context);
		this.navPointList = navPointList;
		mContext = context;
		size = navPointList.size();
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return navPointList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		size = navPointList.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflate only for new rows; recycled rows carry their holder as the view tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.tablelist_row, parent, false);

			viewHolder.tv_navpoint = (TextView) v.findViewById(R.id.tv_navpoint);
			viewHolder.tv_navpoint_page = (TextView) v.findViewById(R.id.tv_navpoint_page);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Each label is bound in its own try, so a failure on the text still lets the page number
		// be set.
		try {
			NavPoint navPoint = navPointList.get(position);
			viewHolder.tv_navpoint.setText(navPoint.text);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			NavPoint navPoint = navPointList.get(position);
			// The index is zero-based, so index 0 shows as "1".
			viewHolder.tv_navpoint_page.setText(String.valueOf(navPoint.index + 1));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
