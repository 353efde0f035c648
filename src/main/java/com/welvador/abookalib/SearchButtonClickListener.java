/*
 * Starts a new search from the search layer's text field. A query shorter than two characters only
 * shows a toast. Otherwise it hides the keyboard, shows the more button, resets the spine and page
 * counters, clears old results and refreshes the adapter before requestSearch runs.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class SearchButtonClickListener implements android.view.View.OnClickListener {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	
	SearchButtonClickListener(InnEpubViewer_Layer_Search_FrameLayout searchLayer, InnEpubViewer_Main_Activity activity, InnR resources) {
		this.searchLayer=searchLayer;
		this.activity=activity;
		this.resources=resources;
	}
	
	private final InnEpubViewer_Main_Activity activity; private final InnR resources;
	
	public void onClick(View v) {
		// The text is not trimmed, so spaces count: "a" is rejected, "ab" or "a " accepted. The
		// toast duration 0 is the short length.
		if(searchLayer.searchText.getText().toString().length()<2) {
			//toast
			Toast.makeText(searchLayer.getContext(), (String)(activity.getResources().getString(resources.string.abookalib_search_text_need_more)), 0).show();
		} 
		else {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchLayer.searchText.getWindowToken(), 0);
			searchLayer.moreBtn.setVisibility(android.view.View.VISIBLE);
			InnEpubViewer_Layer_Search_FrameLayout.resetCurrentSpine(searchLayer);
			InnEpubViewer_Layer_Search_FrameLayout.resetPageNo(searchLayer);
			// Results are cleared and the adapter notified before requestSearch, so the list is
			// empty when the new search begins.
			searchLayer.searchResults.clear();
			searchLayer.adapter.notifyDataSetChanged();
			searchLayer.requestSearch();
		}
	}
}
