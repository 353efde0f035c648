/*
 * Binds one search result row. It reads Text, spineIndex and cfi from the adapter's map, renders
 * the text as HTML with the matched words highlighted, and attaches a click listener that jumps to
 * the hit.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.HashMap;

final class SearchResultItemView extends InnBaseAdapter_LinearLayout {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	
	public SearchResultItemView(InnEpubViewer_Layer_Search_FrameLayout searchLayer, Context context, HashMapListAdapter listAdapter, int itemLayoutId, int position) {
		super(context, listAdapter, itemLayoutId, position);
		this.searchLayer=searchLayer;
	}
	
	@Override
	public void bindItem(int position) {
		try {
			HashMap itemMap = (HashMap)searchLayer.adapter.getMap(position);
			String text = (String)itemMap.get("Text");
			// The stored value may be of any type, but its string form must parse as an int.
			// Otherwise binding stops and the row gets no click listener.
			int spineIndex = Integer.parseInt(itemMap.get("spineIndex").toString());
			String cfi=(String)itemMap.get("cfi");
			
			LinearLayout itemRoot = (LinearLayout)this.findViewById(searchLayer.resources.id.abookalib_root_layout);
			TextView titleTv = (TextView)this.findViewById(searchLayer.resources.id.abookalib_title_text);
			// Newlines are dropped and each <b> match becomes underlined bold red between black
			// runs. e.g. "a <b>cat</b> sat" shows black "a ", highlighted "cat" and black " sat".
			String htmlstr="<font color=black>" + text.replace("\n", "").replace("\n", "").replace("<b>", "</font><u><b><font color=\"#ff6666\">").replace("</b>", "</font></b></u><font color=black>") + "</font>";
			titleTv.setText(Html.fromHtml(htmlstr));
			
			itemRoot.setOnClickListener(new SearchResultClickListener(this, spineIndex, cfi));
		} 
		catch(Exception e) {e.printStackTrace();}
	}
}
