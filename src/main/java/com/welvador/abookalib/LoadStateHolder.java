/*
 * Tracks one InnEpubViewer_WebView page load: an integer status plus base and request URLs,
 * anchor, spine target and value, and a retry count. reset returns all of them to -1, empty
 * strings and 0. setLoadStatus records each transition and, when InnEpubViewer_WebView.DEBUG is
 * set, logs it together with the caller.
 */
package com.welvador.abookalib;

import android.util.Log;

import com.welvador.abookalib.log.CallerInfo;

public final class LoadStateHolder {
    final InnEpubViewer_WebView webView;
    /**
     * -1 is the unloaded state; loadStatusName gives the names of the codes.
     */
    int loadStatus;
    private String baseUrl;
    private String requestUrl;
    private String anchorId;
    private String spineTarget;
    private String spineValue;
    private int retryCount;

    public LoadStateHolder(InnEpubViewer_WebView webView) {
        this.webView = webView;
        loadStatus = -1;
        baseUrl = "";
        requestUrl = "";
        anchorId = "";
        spineTarget = "";
        spineValue = "";
        retryCount = 0;
        reset();
    }

    /**
     * Puts every field back to its initial value so the holder can be reused for the next page
     * load.
     */
    public final void reset() {
        loadStatus = -1;
        baseUrl = "";
        requestUrl = "";
        anchorId = "";
        spineTarget = "";
        retryCount = 0;
        spineValue = "";

    }

    /**
     * Maps a status code to a name for log lines, for example 5 to "STT_PAGE_FAIL" and -1 to
     * "STT_PAGE_UNLOAD"; codes with no branch, such as 0 or 6, give an empty string.
     */
    public static String loadStatusName(int status) {
        String name = "";
        if (status == -1) {
            name = "STT_PAGE_UNLOAD";
        } else if (status == 1) {
            name = "STT_PAGE_REQ_LOAD";
        } else if (status == 2) {
            name = "STT_PAGE_REQ_SCRIPT_INIT";
        } else if (status == 3) {
            name = "STT_PAGE_REQ_SCRIPT_GET_TOTAL_COUNT";
        } else if (status == 4) {
            name = "STT_PAGE_REQ_SCRIPT_TARGET_MOVE";
        } else if (status == 4) {
            name = "STT_PAGE_SUCCESS";
        } else if (status == 5) {
            name = "STT_PAGE_FAIL";
        }
        return name;
    }

    public final void setLoadStatus(int loadStatus) {
        if (InnEpubViewer_WebView.DEBUG) {
            // The message shows the current status name before it is overwritten, then the new
            // one, then the caller found by CallerInfo.describeCaller(5).
            Log.v("inno",
                    new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                            .append("setLoadStatus : ").append(loadStatusName(this.loadStatus)).append(" to ").append(loadStatusName(loadStatus)).append(" from ")
                            .append(CallerInfo.describeCaller(5)).toString());

            // Status 5 is also logged at error level so that failed loads stand out.
            if (loadStatus == 5) {
                Log.e("inno",
                        new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                                .append("setLoadStatus : ").append(loadStatusName(this.loadStatus)).append(" to ").append(loadStatusName(loadStatus)).append(" from ")
                                .append(CallerInfo.describeCaller(5)).toString());
            }
        }
        // The assignment happens whether or not DEBUG is set; logging never changes the stored
        // status.
        this.loadStatus = loadStatus;
    }

    public final void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final int getLoadStatus() {
        return loadStatus;
    }

    public final void setRequestUrl(final String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setAnchorId(final String anchorId) {
        this.anchorId = anchorId;
    }

    public final String getAnchorId() {
        return anchorId;
    }

    public final void setSpineTarget(final String spineTarget) {
        this.spineTarget = spineTarget;
    }

    public final String getSpineTarget() {
        return spineTarget;
    }

    public final void setSpineValue(final String spineValue) {
        this.spineValue = spineValue;
    }

    public final String getSpineValue() {
        return spineValue;
    }

    /**
     * Counts attempts; only reset sets it back to 0.
     */
    public final void incrementRetry() {
        ++retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }
}
