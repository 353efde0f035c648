/*
 * Binds one memo row. It reads the row's map from the memo layer's adapter and fills the title,
 * memo and date texts. It shows the memo icon only for memos that are not blank, and at most one
 * checkbox image, matching the row's check state. It then installs a MemoItemClickListener holding
 * a snapshot of the row's values. An exception while binding is printed and leaves the row partly
 * bound, without a new click listener.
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

final class MemoListItemAdapter extends InnBaseAdapter_LinearLayout {
    final InnEpubViewer_Layer_Memo_FrameLayout memoLayer;
    public MemoListItemAdapter(final InnEpubViewer_Layer_Memo_FrameLayout instance,
                               Context context, HashMapListAdapter listAdapter, int itemRootViewLayoutId, int position
    ) {
        super(context, listAdapter, itemRootViewLayoutId, position);

        memoLayer = instance;
    }

    @Override
    public void bindItem(int position) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) memoLayer.adapter.getMap(position);
            // spineIndex and id may be stored as numbers or strings, and toString followed by
            // parseInt accepts both; a missing key or non-numeric text throws into the catch.
            int spineIndex = Integer.parseInt(map.get("spineIndex").toString());
            int id = Integer.parseInt(map.get("id").toString());
            String startCfi = (String) map.get("startCfi");
            map.get("endCfi");
            String title = (String) map.get("selectedText");
            String memo = (String) map.get("memo");
            String color = (String) map.get("color");
            String createDate = (String) map.get("createDate");
            String checkState = (String) map.get("checkbox_mode_for_ui");

            // Every child view is looked up under this root layout, which also receives the click
            // listener.
            LinearLayout root = (LinearLayout) this.findViewById(memoLayer.resources.id.abookalib_root_layout);
            TextView memo_title = (TextView) root.findViewById(memoLayer.resources.id.abookalib_title_text);
            TextView memo_content = (TextView) root.findViewById(memoLayer.resources.id.abookalib_memo_text);
            TextView memo_created = (TextView) root.findViewById(memoLayer.resources.id.abookalib_date_text);

            ImageView checkboxNone = (ImageView) root.findViewById(memoLayer.resources.id.abooka_checkbox_none);
            ImageView checkboxOff = (ImageView) root.findViewById(memoLayer.resources.id.abooka_checkbox_off);
            ImageView checkboxOn = (ImageView) root.findViewById(memoLayer.resources.id.abooka_checkbox_on);
            ImageView human = (ImageView) root.findViewById(memoLayer.resources.id.abooka_memo_icon);


            memo_title.setText(title);
            memo_content.setText(memo);
            memo_created.setText(createDate);

            // Blank text such as "  " hides the icon but keeps its space (INVISIBLE); a null memo
            // leaves the icon visible.
            if ((memo != null) && memo.trim().equals("")) {
                human.setVisibility(View.INVISIBLE);
            } else {
                human.setVisibility(View.VISIBLE);
            }

            // All three images are hidden first, so whatever an earlier bind showed is cleared. A
            // state other than CHECK, UNCHECK or NONE shows none of them, and a null state throws.
            checkboxNone.setVisibility(View.GONE);
            checkboxOff.setVisibility(View.GONE);
            checkboxOn.setVisibility(View.GONE);

            if (checkState.equals("CHECK")) {
                checkboxOn.setVisibility(View.VISIBLE);
            } else if (checkState.equals("UNCHECK")) {
                checkboxOff.setVisibility(View.VISIBLE);
            } else if (checkState.equals("NONE")) {
                checkboxNone.setVisibility(View.VISIBLE);
            }

            // The listener keeps the values from this bind, so a click acts on them even if the
            // map changes afterwards, until the row is bound again.
            root.setOnClickListener(
                    new MemoItemClickListener(
                            this,
                            checkState,
                            position,
                            memo,
                            spineIndex,
                            startCfi,
                            title,
                            id,
                            color
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
