/*
 * Moves the reader to a table-of-contents target when its row is clicked. ContentSrc is joined to
 * the epub base path and resolved by SpineLinkParser. A null result shows a move-fail toast and an
 * unfound link a file-not-found toast. A found link sends webViewLoadHandler message 101 with its
 * spine index, then hides the TOC layer.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

final class TocItemClickListener implements View.OnClickListener {
	final TocItemView itemView;
	
	TocItemClickListener(TocItemView itemView, String contentSrc) {
		this.itemView=itemView;
		this.contentSrc=contentSrc;
	}
	
	private final String contentSrc;
	
	public void onClick(View v) {
		try {
			// Plain concatenation: base path "OEBPS/" and "ch1.xhtml" give "OEBPS/ch1.xhtml". No
			// separator is added between them.
			SpineLink spineLink = SpineLinkParser.parse(itemView.tocLayer.activity, itemView.tocLayer.activity.epubMeta.basePath + contentSrc);
			
			if(spineLink==null) Toast.makeText(itemView.getContext(), (String)(itemView.tocLayer.activity.getResources().getString(itemView.tocLayer.res.string.abookalib_toc_move_fail)), 0).show();
			else if(!spineLink.found) Toast.makeText(itemView.getContext(), (String)(itemView.tocLayer.activity.getResources().getString(itemView.tocLayer.res.string.abookalib_toc_file_not_found)), 0).show();
			else {
				HashMap dataMap = new HashMap();
				dataMap.put("MSG_PARAM_EPUB_SPINE_INDEX", spineLink.spineIndex);
				// An empty anchor targets the first page of the spine item; otherwise the anchor
				// itself is the target, e.g. "s2" gives ANCHOR with value "s2". A null anchor
				// throws here and shows the move-fail toast.
				if (spineLink.anchor.equals("")) {
					dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "PAGE");
					dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", "FIRST");
				} else {
					dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "ANCHOR");
					dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", spineLink.anchor);
				}
				Message msg = new Message();
				msg.what = 101;
				msg.obj = dataMap;
				itemView.tocLayer.activity.webViewLoadHandler.sendMessage(msg);
				itemView.tocLayer.hide();
			}
		} 
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(itemView.getContext(), (String)(itemView.tocLayer.activity.getResources().getString(itemView.tocLayer.res.string.abookalib_toc_move_fail)), 0).show();
		}
	}
}
