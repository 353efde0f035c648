/*
 * Reacts to a tap on one memo row, using values captured when the row was bound. In edit mode the
 * tap flips the row's checkbox through the memo layer. Otherwise a memo whose text is blank
 * navigates straight to its CFI. Any other memo opens the highlight dialog, wired to save, delete,
 * cancel and send listeners that share this object as their owner.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.view.View;

import java.util.HashMap;

final class MemoItemClickListener implements View.OnClickListener {
    /**
     * The row adapter; the dialog listeners reach the memo layer and the context through it.
     */
    final MemoListItemAdapter owner;

    private final String checkboxMode;
    private final int position;
    private final String memo;
    private final int spineIndex;
    private final String startCfi;
    private final String selectedText;
    private final int highlightId;
    private final String color;

    MemoItemClickListener(
            MemoListItemAdapter owner,
            String checkboxMode,
            int position,
            String memo,
            int spineIndex,
            String startCfi,
            String selectedText,
            int highlightId,
            String color) {
        this.owner = owner;

        this.checkboxMode = checkboxMode;
        this.position = position;
        this.memo = memo;
        this.spineIndex = spineIndex;
        this.startCfi = startCfi;
        this.selectedText = selectedText;
        this.highlightId = highlightId;
        this.color = color;
    }

    public final void onClick(View v) {
        if (owner.memoLayer.editMode) {
            // The mode string is the row's state at bind time, so CHECK becomes unchecked and
            // UNCHECK becomes checked; NONE or any other value does nothing.
            if (checkboxMode.equals("CHECK")) {
                InnEpubViewer_Layer_Memo_FrameLayout.uncheckItem(owner.memoLayer, position);
            } else if (checkboxMode.equals("UNCHECK")) {
                InnEpubViewer_Layer_Memo_FrameLayout.checkItem(owner.memoLayer, position);
            }
        } else {
            // A null memo fails this test and opens the dialog; only non-null text that trims to
            // empty navigates directly.
            if ((memo != null) && memo.trim().equals("")) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("MSG_PARAM_EPUB_SPINE_INDEX", spineIndex);
                data.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
                data.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", startCfi);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = data;

                owner.memoLayer.activity.webViewLoadHandler.sendMessage(msg);
                owner.memoLayer.hide();
            } else {
                // The dialog is shown first, then given listeners built for this row's position
                // and highlight, then filled with the selected text and memo.
                owner.memoLayer.highlightDialog.show();
                owner.memoLayer.highlightDialog.setButtonListeners(
                        null,
                        new MemoEditSaveListener(this, highlightId, color, position),
                        new MemoDeleteListener(this, spineIndex, highlightId, position),
                        new MemoEditCancelListener(this),
                        new MemoEditSendListener(this, spineIndex, startCfi)
                );
                owner.memoLayer.highlightDialog.setTexts(selectedText, memo);
            }
        }
    }
}
