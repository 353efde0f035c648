/*
 * Jumps the reader to a memo's location. It packs the spine index and start CFI into message 101
 * for the activity's web view load handler, then hides the memo layer and closes the dialog.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.view.View;

import java.util.HashMap;

final class MemoEditSendListener implements View.OnClickListener {
    final MemoItemClickListener owner;
    private final int spineIndex;
    private final String startCfi;
    MemoEditSendListener(MemoItemClickListener owner, int spineIndex, String startCfi) {
        this.owner = owner;
        this.spineIndex = spineIndex;
        this.startCfi = startCfi;
    }

    public final void onClick(View v) {
        try {
            // The keys and the CFI target type match the message a list row builds for memos with
            // blank text, so both paths navigate the same way.
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("MSG_PARAM_EPUB_SPINE_INDEX", spineIndex);
            data.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
            data.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", startCfi);
            Message msg = new Message();
            msg.what = 101;
            msg.obj = data;

            owner.owner.memoLayer.activity.webViewLoadHandler.sendMessage(msg);
            owner.owner.memoLayer.hide();
            owner.owner.memoLayer.highlightDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.owner.memoLayer.highlightDialog.cancel();
        }
    }
}
