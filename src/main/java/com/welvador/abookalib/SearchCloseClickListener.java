/*
 * Calls requestSearch on click without clearing results or resetting the counters the search
 * button resets.
 */
package com.welvador.abookalib;

import android.view.View;

final class SearchCloseClickListener implements View.OnClickListener {
	final InnEpubViewer_Layer_Search_FrameLayout searchLayer;
	
	SearchCloseClickListener(InnEpubViewer_Layer_Search_FrameLayout searchLayer) {this.searchLayer=searchLayer;}
	
	public void onClick(android.view.View v) {
		searchLayer.requestSearch();
	}
}
