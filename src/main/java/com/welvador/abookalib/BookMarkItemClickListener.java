/*
 * Handles a tap on a bookmark row. In edit mode it switches the row's check state. Otherwise it
 * asks the main activity's web view handler to open the bookmark's location and then closes the
 * layer.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.view.View;

import java.util.HashMap;

final class BookMarkItemClickListener implements View.OnClickListener {
	final BookMarkItemAdapter itemAdapter;
	private final String checkMode;
	private final int position;
	private final int spineIndex;
	private final String cfi;

	BookMarkItemClickListener(final BookMarkItemAdapter itemAdapter, final String checkMode, final int position, final int spineIndex, final String cfi) {
		this.itemAdapter = itemAdapter;
		this.checkMode = checkMode;
		this.position = position;
		this.spineIndex = spineIndex;
		this.cfi = cfi;
	}

	@Override
	public void onClick(final View view) {
		// A row in NONE mode, or any other mode, does nothing when tapped in edit mode.
		if(this.itemAdapter.bookMarkLayer.editMode) {
			if (this.checkMode.equals("CHECK")) {
				// CHECK rows go to uncheckBookmark and UNCHECK rows go to checkBookmark, both with the
				// row position.
				InnEpubViewer_Layer_BookMark_FrameLayout.uncheckBookmark(this.itemAdapter.bookMarkLayer, this.position);
			} else if (this.checkMode.equals("UNCHECK")) {
				InnEpubViewer_Layer_BookMark_FrameLayout.checkBookmark(this.itemAdapter.bookMarkLayer, this.position);
			}
		} else {
            // The handler receives the bookmark's spine index and a target typed as CFI, holding
            // this row's CFI value.
            final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MSG_PARAM_EPUB_SPINE_INDEX", this.spineIndex);
			map.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
			map.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", this.cfi);
            final Message msg = new Message();
			msg.what = 101;
			msg.obj = map;
			this.itemAdapter.bookMarkLayer.mainActivity.webViewLoadHandler.sendMessage(msg);
			// The layer is hidden right after sending: sendMessage only queues the message, so the
			// load runs later on the handler's thread.
			this.itemAdapter.bookMarkLayer.hide();
		}
	}
}
