/*
 * Binds one TOC row. It reads Text, ContentSrc and depth from the adapter's map, indents the title
 * by depth, and attaches a click listener that opens the entry's ContentSrc.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.HashMap;

final class TocItemView extends InnBaseAdapter_LinearLayout {
	final InnEpubViewer_Layer_Toc_FrameLayout tocLayer;
	
	public TocItemView(InnEpubViewer_Layer_Toc_FrameLayout tocLayer, Context context, HashMapListAdapter listAdapter, int itemLayoutId, int position) {
		super(context, listAdapter, itemLayoutId, position);
		this.tocLayer=tocLayer;
	}
	
	@Override
	public void bindItem(int position) {
		try {
			HashMap itemMap = (HashMap)tocLayer.adapter.getMap(position);
			String text = (String)itemMap.get("Text");
			String contentSrc = (String)itemMap.get("ContentSrc");
			// depth must parse as an int; otherwise binding stops before the title is set and
			// before the listener is attached.
			int depth = Integer.parseInt(itemMap.get("depth").toString());
			
			LinearLayout itemRoot = (LinearLayout)this.findViewById(tocLayer.res.id.abookalib_root_layout);
			TextView titleTv = (TextView)this.findViewById(tocLayer.res.id.abookalib_title_text);
			// Three spaces per level, capped at three levels: depth 0 or less gets none, 1 gets
			// three spaces, 2 gets six, and 3 or more gets nine.
			if(depth<=0) titleTv.setText(text);
			else if(depth==1) titleTv.setText("   "+text);
			else if(depth==2) titleTv.setText("      "+text);
			else titleTv.setText("         " + text);
			
			itemRoot.setOnClickListener(new TocItemClickListener(this, contentSrc));
		} 
		catch(Exception e) {e.printStackTrace();}
	}
}
