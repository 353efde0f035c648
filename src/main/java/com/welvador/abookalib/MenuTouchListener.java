/*
 * Consumes every touch on the menu view by returning true, so that view's own touch handling never
 * runs.
 */
package com.welvador.abookalib;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener
{
    final InnEpubViewer_WebView webView;

    MenuTouchListener(InnEpubViewer_WebView innEpubViewer_WebView)
    {
      this.webView = innEpubViewer_WebView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
      return true;
    }
  }
