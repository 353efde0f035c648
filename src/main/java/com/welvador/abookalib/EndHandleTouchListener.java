/*
 * Listens for touches on the end handle of a text selection. When DEBUG is set, it logs each
 * event's action with its local and raw coordinates. On a press, it puts the shared click state
 * into selection mode, extending from the end, and gives a short vibration. TouchHandler checks
 * that mode and direction when it moves and finishes the end point on drags and lifts. The
 * listener never consumes the event.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class EndHandleTouchListener implements View.OnTouchListener
{
    final InnEpubViewer_WebView webView;

    EndHandleTouchListener(InnEpubViewer_WebView innEpubViewer_WebView)
    {
      this.webView = innEpubViewer_WebView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
      // Each branch builds a single log line naming the action, plus the local and raw
      // coordinates. Any action not listed is logged as UNKNOWN. Nothing is built when DEBUG is
      // off.
      if (InnEpubViewer_WebView.DEBUG)
      {
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append("- onTouch: TYPE=ACTION_CANCEL , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_DOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_MOVE , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_OUTSIDE , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_POINTER_DOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_POINTER_UP , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else if (event.getAction() == MotionEvent.ACTION_UP)
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=ACTION_UP , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
        else
          Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", ").append("SELECTION END").append(" - onTouch: TYPE=UNKNOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") Raw(").append(event.getRawX()).append(", ").append(event.getRawY()).append(")").toString());
      }
      event.getRawX();
      event.getX();
      event.getRawY();
      event.getY();
      // Pressing the end handle switches to selection mode, extending from the end
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        // With SELECT set, later move events handled by TouchHandler extend the selection instead
        // of being ignored.
        this.webView.clickState.setMode("SELECT");
        // END_IMAGE makes TouchHandler call selectionMoveEndPoint on drags and
        // selectionEndEndPoint on lift. These are the same calls that LONG_PRESS leads to.
        this.webView.clickState.setSelectExtendDirection("END_IMAGE");
        ((Vibrator)this.webView.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
      }
      // Returning false leaves the event unconsumed, so the handle view's own touch handling still
      // runs for presses, moves and lifts.
      return false;
    }
  }
