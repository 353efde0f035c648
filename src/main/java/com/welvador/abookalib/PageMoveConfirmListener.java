/*
 * Positive button of the page move dialog. It turns the chosen book-wide page number into a spine
 * index and a page within that spine, using the paging data under the current key. It then posts
 * message 101 to the web view load handler.
 */
package com.welvador.abookalib;

import android.content.DialogInterface;
import android.os.Message;

import java.util.HashMap;

final class PageMoveConfirmListener implements DialogInterface.OnClickListener {
    final MenuPageSeekBarListener owner;
    private final InnEpubViewer_Main_Activity activity;
    private final int pageNo;
    PageMoveConfirmListener(MenuPageSeekBarListener owner, InnEpubViewer_Main_Activity activity, int pageNo) {
        this.owner = owner;
        this.activity = activity;
        this.pageNo = pageNo;
    }
    public void onClick(DialogInterface dialog, int which) {
        try {
            String keyName =
                    InnEpubViewerParamInternalUtil.Paging.getKeyString(activity.paramEpubViewer);

            int spineIndex = InnEpubViewerParamInternalUtil.Paging.getSpineIndexFromPageNo(
                    activity.paramEpubViewer, keyName, pageNo
            );
            // Example: if pageNo is 57 and the spine found for it starts at page 50, the target
            // value is 57 - 50 = 7, sent as the string "7".
            int pageNoInThisSpine = pageNo - InnEpubViewerParamInternalUtil.Paging.getSpineStartPageNo(
                    activity.paramEpubViewer, keyName, spineIndex
            );

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("MSG_PARAM_EPUB_SPINE_INDEX", spineIndex);
            data.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "PAGE");
            data.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", String.valueOf(pageNoInThisSpine));

            Message msg = new Message();
            msg.what = 101;
            msg.obj = data;

            activity.webViewLoadHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no message is sent, and the seek bar is refreshed just as on cancel.
            owner.menuLayer.refreshSeekBar();
        }
    }
}
