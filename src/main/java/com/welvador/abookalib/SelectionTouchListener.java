/*
 * On a press on the view it is attached to, puts the web view's click state into SELECT mode with
 * extend direction START_IMAGE and vibrates the device for 30 ms. It returns false for every
 * event, so nothing is consumed and the view's normal touch handling still runs. When DEBUG is set
 * it also logs each event's action with local and raw coordinates.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class SelectionTouchListener implements View.OnTouchListener {
    final InnEpubViewer_WebView webView;

    SelectionTouchListener(InnEpubViewer_WebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // This is debug output only and does not change the result. getAction() includes the
        // pointer index bits, so a second finger going down gives 5 | (1 << 8) = 261. That value
        // matches no branch and is logged as UNKNOWN.
        if (InnEpubViewer_WebView.DEBUG) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START- onTouch: TYPE=ACTION_CANCEL , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_DOWN , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_MOVE , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_OUTSIDE , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_POINTER_DOWN , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_POINTER_UP , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=ACTION_UP , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            } else {
                Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", SELECTION START - onTouch: TYPE=UNKNOWN , POS(" + event.getX() + ", " + event.getY() + ") Raw(" + event.getRawX() + ", " + event.getRawY() + ")");
            }
        }
        // Only the first finger's press starts selection; moves, releases and extra pointers leave
        // the mode unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            webView.clickState.setMode("SELECT");
            webView.clickState.setSelectExtendDirection("START_IMAGE");
            ((Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        }
        // Because the event is not consumed, the view still processes the press itself.
        return false;
    }
}
