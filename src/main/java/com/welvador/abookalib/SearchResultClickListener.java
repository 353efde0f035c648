/*
 * Jumps to a search hit when its row is clicked. It sends webViewLoadHandler message 101 with the
 * hit's spine index and CFI target, then hides the search layer. Any failure shows a move-fail
 * toast.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

final class SearchResultClickListener implements View.OnClickListener {
	final SearchResultItemView itemView;
	
	SearchResultClickListener(SearchResultItemView itemView, int spineIndex, String cfi) {
		this.itemView=itemView;
		this.spineIndex=spineIndex;
		this.cfi=cfi;
	}
	
	private final int spineIndex;
	private final String cfi;
	
	public void onClick(View v) {
		try {
			HashMap dataMap = new HashMap();
			dataMap.put("MSG_PARAM_EPUB_SPINE_INDEX", spineIndex);
			dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
			dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", cfi);
			Message msg = new Message();
			msg.what = 101;
			msg.obj = dataMap; 
			// The layer is hidden only after the send. If anything before it throws, the layer
			// stays open and the toast appears.
			itemView.searchLayer.activity.webViewLoadHandler.sendMessage(msg);
			itemView.searchLayer.hide();
		} 
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(itemView.getContext(), (String)(itemView.searchLayer.activity.getResources().getString(itemView.searchLayer.resources.string.abookalib_search_move_fail)), 0).show();
		}
	}
}
