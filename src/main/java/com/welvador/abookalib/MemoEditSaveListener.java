/*
 * Saves an edited memo from the highlight dialog. One click stores the dialog text and color for
 * the highlight with a GMT timestamp, updates the activity data and notifies the activity's memo
 * observer. It then writes the new text into the list row at the captured position and redraws the
 * list. The dialog is dismissed even when a step throws.
 */
package com.welvador.abookalib;

import android.view.View;

import java.util.Date;
import java.util.HashMap;

final class MemoEditSaveListener implements View.OnClickListener {
    final MemoItemClickListener owner;
    private final int highlightId;
    private final String color;
    private final int position;
    MemoEditSaveListener(
            MemoItemClickListener owner,
            int highlightId,
            String color,
            int position) {
        this.owner = owner;
        this.highlightId = highlightId;
        this.color = color;
        this.position = position;
    }

    public final void onClick(View v) {
        try {
            // One Date feeds both the stored GMT string and the observer call, so both carry the
            // same moment.
            Date date = new Date();
            InnEpubViewerParamInternalUtil.Highlight.updateHighlightData(
                    owner.owner.memoLayer.activity.paramEpubViewer,
                    highlightId,
                    owner.owner.memoLayer.highlightDialog.getMessage(),
                    color,
                    date.toGMTString()
            );

            owner.owner.memoLayer.activity.updateData();

            owner.owner.memoLayer.activity.onObserver_ModifyMemo(
                    owner.owner.getContext(),
                    highlightId,
                    owner.owner.memoLayer.highlightDialog.getMessage(),
                    date
            );

            ((HashMap<String, String>) owner.owner.memoLayer.memoItems.get(position)).put("memo", owner.owner.memoLayer.highlightDialog.getMessage());
            owner.owner.memoLayer.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.owner.memoLayer.highlightDialog.dismiss();
        }
    }
}
