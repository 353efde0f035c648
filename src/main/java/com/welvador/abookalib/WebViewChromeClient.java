/*
 * Chrome and media callbacks for one InnEpubViewer_WebView. Most callbacks only log, with the
 * view's viewKey, when InnEpubViewer_WebView.DEBUG is set, while video errors and script timeouts
 * are logged every time. A received page title is the one callback that changes state: it becomes
 * the hosting activity's title.
 */
package com.welvador.abookalib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The wrapped viewer, read for its viewKey in every log line and for its context when setting
     * the title.
     */
    final InnEpubViewer_WebView webView;

    private WebViewChromeClient(final InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    /**
     * Non-private entry point that delegates to the private constructor; the byte argument is not
     * read.
     */
    WebViewChromeClient(final InnEpubViewer_WebView webView, final byte unused) {
        this(webView);
    }

    public final Bitmap getDefaultVideoPoster() {
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", (VIDEO) ")
                    .append("here in on getDefaultVideoPoster").toString());
        }
        // Apart from logging, the poster is the one WebChromeClient supplies by default.
        return super.getDefaultVideoPoster();
    }

    /**
     * @see android.webkit.WebChromeClient#onCloseWindow(android.webkit.WebView)
     */
    @Override
    public final void onCloseWindow(final WebView view) {
        // Only logs; the web view is not closed or removed here.
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onCloseWindow")
                    .toString());
        }
    }

    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Completion is only logged at debug level; no playback state is reset.
        if (InnEpubViewer_WebView.DEBUG) {
            Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", (VIDEO) ")
                    .append("Video onCompletion").toString());
        }
    }

    /**
     * Logged at error level with the what and extra codes; returning true marks the error as
     * handled, so MediaPlayer does not go on to call onCompletion.
     */
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", (VIDEO) ")
                .append("Video onError, ").append(what).append(", ").append(extra).toString());
        return true;
    }

    public final void onHideCustomView() {
        // Only logs; nothing is torn down here.
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", (VIDEO) ")
                    .append("onHideCustomView").toString());
        }
    }

    /**
     * Returning true asks the WebView to interrupt the long-running script rather than let it
     * continue.
     */
    public final boolean onJsTimeout() {
        Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                .append("onJsTimeout").toString());

        return true;
    }

    public final void onProgressChanged(final WebView view, final int progress) {

        // Progress is only logged here.
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("onProgressChanged: ").append(progress).toString());
        }
    }

    /**
     * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView, java.lang.String)
     */
    @Override
    public final void onReceivedTitle(final WebView view, final String title) {
        ((Activity) this.webView.context).setTitle(title);
    }

    public final void onRequestFocus(final WebView webView) {
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ")
                    .append("onRequestFocus").toString());
        }
    }

    public final void onShowCustomView(final View view, final CustomViewCallback callback) {
        // Only logs the view's description; the view is not added to any layout here.
        if (InnEpubViewer_WebView.DEBUG) {
            Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", (VIDEO) ")
                    .append("onShowCustomView ").append(view.toString()).toString());
        }
    }
}
