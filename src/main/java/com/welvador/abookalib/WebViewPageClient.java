package com.welvador.abookalib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvador.abookalib.log.ExceptionLogger;

import java.util.HashMap;

public final class WebViewPageClient extends WebViewClient {
    final InnEpubViewer_WebView webView;
    private String requestTag = "";

    public WebViewPageClient(final InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    /**
     * Must be called with the view's viewKey before a load for onPageFinished to act on it; any
     * other tag makes the finished load be ignored.
     */
    public final void setRequestTag(final String reqTag) {
        requestTag = reqTag;
    }

    public final void onLoadResource(final WebView view, final String url) {

        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("onLoadResource: ").append(url).toString());
        }

        // Apart from logging, resource loading is left to the WebViewClient default.
        super.onLoadResource(view, url);
    }

    public final void onPageFinished(final WebView view, final String url) {
        String pageRequestUniqueTag = "";

        try {
            pageRequestUniqueTag = requestTag;

            if (InnEpubViewer_WebView.DEBUG) {
                Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                        .append("onPageFinished: ").append(url).append(", pageRequestUniqueId:").append(pageRequestUniqueTag).toString());
            }

            // A finished load from an earlier or foreign request is dropped; this mismatch is
            // logged even without DEBUG.
            if (!pageRequestUniqueTag.equals(this.webView.viewKey)) {
                Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                        .append("onPageFinished difference id, pageRequestUniqueTag:").append(pageRequestUniqueTag).toString());
                return;
            }

            // about:blank loads are skipped before any state changes.
            if (url.equals("about:blank")) {
                return;
            }

            // Reset before the URL comparison, so it happens for every accepted load whether or
            // not the URL matches the base.
            this.webView.localEpubCurrentPage = 1;

            final String base = this.webView.loadState.getBaseUrl();

            // Neither branch changes state; a URL that differs from the base URL is only logged
            // along with both tags.
            if (!base.equals(url)) {
                if (InnEpubViewer_WebView.DEBUG) {
                    Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                            .append("onPageFinished: different url ").append(" base[").append(pageRequestUniqueTag).append("]:").append(base).append(", url[")
                            .append(this.webView.viewKey).append("]:").append(url).append(", getOri;").append(this.webView.getOriginalUrl()).toString());
                }

            } else {

                if (InnEpubViewer_WebView.DEBUG) {
                    Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", OS Version : ").append(Build.VERSION.SDK_INT)
                            .toString());
                }

            }
        } catch (Exception e) {
            Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("onPageFinished Exception, ").append(e.getMessage()).toString());
            ExceptionLogger.logException(e);

            // Status 5 is the code loadStatusName calls STT_PAGE_FAIL; it is set before
            // callWebviewLoadFinish, so the failure is already recorded when that call runs.
            this.webView.loadState.setLoadStatus(5);
            InnEpubViewer_WebView.callWebviewLoadFinish(this.webView, false, "STT_PAGE_REQ_LOAD Exception");
        }
    }

    /**
     * Errors are only logged; the load status is not set to 5 here.
     */
    public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onReceivedError: ")
                .append(description).toString());
    }

    /**
     * Zoom changes are only logged.
     */
    public final void onScaleChanged(final WebView webView, final float oldScale, final float newScale) {
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno",
                    new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("oldScale: ")
                            .append(oldScale).append(", newScale: ").append(newScale).toString());
        }
    }

    /**
     * Key codes 21 and 22 are the D-pad left and right keys. Returning true keeps the key from the
     * WebView and gives it to the host, but only when the WebView has history in that direction;
     * for example, left with canGoBack false returns false and the page gets the key.
     */
    public final boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {

        final int keyCode = event.getKeyCode();

        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("shouldOverrideKeyEvent: ").append("keycode").append(keyCode).toString());
        }
        if (keyCode == 21 && view.canGoBack()) {
            return true;
        }
        if (keyCode == 22 && view.canGoForward()) {
            return true;
        }
        return false;
    }

    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("shouldOverrideUrlLoading: ").append(url).toString());
        }

        // True is still returned below, so the WebView does not load the link either.
        if (this.webView.isSelectionVisible()) {
            // Links are not followed while the selection menu is shown.
            if (InnEpubViewer_WebView.DEBUG) {
                Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                        .append("shouldOverrideUrlLoading: ").append(url).append(", don't move, selection menu visible ").toString());
            }
        } else {
            Intent i;

            // startActivitySafely logs and ignores ActivityNotFoundException if no app handles the intent.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Opened by whichever app handles ACTION_VIEW for the URL.
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivitySafely(i);
            } else if (url.startsWith("sms:")) {
                i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivitySafely(i);
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivitySafely(i);
            } else if (url.startsWith("mailto:")) {
                // For "mailto:x?subject=Hi" the split gives ["x", "subject=Hi"], and only the
                // first part becomes the recipient, so query fields are dropped. split always
                // returns at least one element, so path[0] exists even for a bare "mailto:".
                final String[] path = url.substring("mailto:".length()).split("\\?", -1);
                i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { path[0] });
                startActivitySafely(i);
            } else if (url.startsWith("file://")) {

                // spine위치로 이동

                final SpineLink link = SpineLinkParser.parse(this.webView.mainActivity, url);
                // Null means SpineLinkParser caught an exception.
                if (link == null) {
                    Toast.makeText(this.webView.getContext(),
                            this.webView.mainActivity.getResources().getString(this.webView.resourceIds.string.abookalib_view_link_move_fail), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // A path that is not in the spine map shows a not-found message instead of
                    // moving.
                    if (!link.found) {
                        Toast.makeText(this.webView.getContext(),
                                this.webView.mainActivity.getResources().getString(this.webView.resourceIds.string.abookalib_view_file_not_found),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // Carries the spine index plus a target type and value saying where in
                        // that spine item to land.
                        final HashMap<String, Object> params = new HashMap<String, Object>();

                        params.put("MSG_PARAM_EPUB_SPINE_INDEX", link.spineIndex);
                        // For example, "ch2.xhtml#note3" yields ANCHOR with "note3", while
                        // "ch2.xhtml" yields PAGE with "FIRST".
                        if (link.anchor.equals("")) {
                            params.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "PAGE");
                            params.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", "FIRST");

                        } else {
                            params.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "ANCHOR");
                            params.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", link.anchor);
                        }

                        // Code 101 with the params map is queued on the main activity's
                        // webViewLoadHandler, so this method returns before that message is
                        // handled.
                        final Message msg = new Message();
                        msg.what = 101;
                        msg.obj = params;
                        this.webView.mainActivity.webViewLoadHandler.sendMessage(msg);
                    }
                }
            }
        }

        // True for every URL, so the WebView never navigates on its own; schemes not matched
        // above, such as ftp:, are ignored without any message.
        return true;
    }

    /**
     * Starts the intent from the viewer's stored context; exceptions other than
     * ActivityNotFoundException propagate to the caller.
     */
    private void startActivitySafely(final Intent i) {
        try {
            this.webView.context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("no activity for intent: ").append(e.getMessage()).toString());
        }
    }
}
