/*
 * Binds one bookmark row. It reads the row's map from the layer's adapter, fills in the title and
 * date, and shows at most one of three checkbox images according to the row's mode. It then
 * attaches a click listener that carries the row's position, mode, spine index and CFI.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.abookalib.ui.HashMapListAdapter;
import com.welvador.abookalib.ui.InnBaseAdapter_LinearLayout;

import java.util.HashMap;

final class BookMarkItemAdapter extends InnBaseAdapter_LinearLayout {
	/**
	 * Owning layer, used for the row data adapter and resource ids, and passed on to the click
	 * listener.
	 */
	final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer;

	public BookMarkItemAdapter(final InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer, final Context context, final HashMapListAdapter adapter, final int itemLayoutId, final int position) {
		super(context, adapter, itemLayoutId, position);
		this.bookMarkLayer = bookMarkLayer;
	}

	@Override
	public void bindItem(final int position) {
		try {
			final HashMap map = this.bookMarkLayer.adapter.getMap(position);
			final String headline = (String) map.get("headline");
            final String cfi = (String) map.get("cfi");
			// spineIndex and id go through toString before parsing, so a stored Integer or a
			// numeric String both work. A missing key or a non-numeric value throws and ends in
			// the catch below.
			final int spineIndex = Integer.parseInt(map.get("spineIndex").toString());
			final String createDate = (String) map.get("createDate");
			final String checkboxMode = (String) map.get("checkbox_mode_for_ui");
			@SuppressWarnings("unused") final int id = Integer.parseInt(map.get("id").toString());
			final LinearLayout rootLayout = (LinearLayout) this.findViewById(this.bookMarkLayer.resources.id.abookalib_root_layout);
			final TextView titleText = (TextView) rootLayout.findViewById(this.bookMarkLayer.resources.id.abookalib_title_text);
			final TextView dateText = (TextView) rootLayout.findViewById(this.bookMarkLayer.resources.id.abookalib_date_text);
			final ImageView checkboxNone = (ImageView) rootLayout.findViewById(this.bookMarkLayer.resources.id.abooka_checkbox_none);
			final ImageView checkboxOff = (ImageView) rootLayout.findViewById(this.bookMarkLayer.resources.id.abooka_checkbox_off);
			final ImageView checkboxOn = (ImageView) rootLayout.findViewById(this.bookMarkLayer.resources.id.abooka_checkbox_on);
			titleText.setText(headline);
			dateText.setText(createDate);
			// All three images are hidden first, so at most one shows after this method. A mode
			// other than CHECK, UNCHECK or NONE leaves all three hidden.
			checkboxNone.setVisibility(View.GONE);
			checkboxOff.setVisibility(View.GONE);
			checkboxOn.setVisibility(View.GONE);
			if (checkboxMode.equals("CHECK")) {
				checkboxOn.setVisibility(View.VISIBLE);
			} else if (checkboxMode.equals("UNCHECK")) {
				checkboxOff.setVisibility(View.VISIBLE);
			} else if (checkboxMode.equals("NONE")) {
				checkboxNone.setVisibility(View.VISIBLE);
			}
			// The listener captures the mode when the row is bound, so a changed checkbox mode
			// only reaches clicks after the row is bound again.
			rootLayout.setOnClickListener(new BookMarkItemClickListener(this, checkboxMode, position, spineIndex, cfi));
		} catch (Exception ex) {
			// Any failure (missing key, bad cast, missing view) is printed and swallowed, which
			// can leave the row partly bound.
			ex.printStackTrace();
		}
	}
}
