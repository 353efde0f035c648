/*
 * ListView adapter over a raw List whose elements must be HashMaps; subclasses supply new row
 * views through createItemView, and getView binds every row by position.
 */
package com.welvador.abookalib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class HashMapListAdapter extends BaseAdapter {


    private final Context context;
    /**
     * Stored by reference from the constructor, so edits to the caller's list change getCount and
     * getMap directly; a null list makes getCount throw.
     */
    public List items = null;

    private static String TAG = "InnBaseAdapter";
    private static boolean DEBUG = false;
    private int layoutResId = -1;

    public HashMapListAdapter(Context context,List items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public final HashMap getMap(final int position) {
        // Any element that is not a HashMap throws ClassCastException here, and so does getItem.
        return (HashMap)this.items.get(position);
    }

    public abstract InnBaseAdapter_LinearLayout createItemView(Context context, HashMapListAdapter baseAdapter, int layoutResId, int position);

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMap(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row is bound here, new and recycled. Recycled views must be
     * InnBaseAdapter_LinearLayout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InnBaseAdapter_LinearLayout itemView;
        if (convertView == null) {
            // Only new rows go through the subclass factory, which receives the layout id given to
            // the constructor.
            itemView = createItemView(context, this, layoutResId, position);
        } else {
            itemView = (InnBaseAdapter_LinearLayout) convertView;
            itemView.getContext();
        }
        itemView.bindItem(position);
        return itemView;
    }
}
