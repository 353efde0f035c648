/*
 * Serves as the main touch listener for the page view. When DEBUG is set, it logs each event with
 * the current mode and extend direction. It passes every event to the gesture detector when one
 * exists. In SELECT mode, it turns finger drags and lifts into selection updates through the
 * script bridge, choosing the start or end point by the extend direction. It keeps the last drag
 * position, so a move that stays on the same whole pixel sends nothing.
 */
package com.welvador.abookalib;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class TouchHandler implements View.OnTouchListener
  {
  final InnEpubViewer_WebView webView;
  
  /**
   * Last move position seen in SELECT mode. It starts at 0,0 and is compared only after truncation
   * to int.
   */
  public float lastX = 0.0F;
  public float lastY = 0.0F;

  TouchHandler(InnEpubViewer_WebView innEpubViewer_WebView)
  {
    this.webView = innEpubViewer_WebView;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (InnEpubViewer_WebView.DEBUG)
    {
      // The numbers are MotionEvent action codes: 3 cancel, 0 down, 2 move, 4 outside, 5 pointer
      // down, 6 pointer up, 1 up. The log text names each one.
      if (event.getAction() == 3)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_CANCEL , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 0)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_DOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 2)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_MOVE , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 4)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_OUTSIDE , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 5)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_POINTER_DOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 6)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_POINTER_UP , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else if (event.getAction() == 1)
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=ACTION_UP , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
      else
        Log.d("inno", new StringBuilder(String.valueOf(InnEpubViewer_WebView.LOG_TAG)).append(", ").append(this.webView.viewKey).append(", onTouch: TYPE=UNKNOWN , POS(").append(event.getX()).append(", ").append(event.getY()).append(") - MODE : ").append(this.webView.clickState.getMode()).append(",").append(this.webView.clickState.getSelectExtendDirection()).toString());
    }
    // The detector sees every event, including SELECT-mode drags, before any mode check below, and
    // its result is ignored.
    if (this.webView.gestureDetector != null)
      this.webView.gestureDetector.onTouchEvent(event);
    // Down and pointer-down events skip all selection work and return false at the end.
    if ((event.getAction() != 0) && (event.getAction() != 5))
    {
      if (event.getAction() == 2)
      {
        // While selecting, a drag moves the active end of the selection
        if (this.webView.clickState.getMode().equals("SELECT"))
        {
          // Example: last 120.0,300.0 and new 120.7,300.4 truncate to the same ints, so no script
          // call is made, although the new position is still stored below.
          if (((int)this.lastX != (int)event.getX()) || ((int)this.lastY != (int)event.getY()))
          {
            try
            {
              // LONG_PRESS and END_IMAGE both move the end point, and START_IMAGE moves the start
              // point. Any other direction sends nothing.
              if (this.webView.clickState.getSelectExtendDirection().equals("LONG_PRESS"))
                this.webView.scriptBridge.selectionMoveEndPoint(this.webView.viewKey, event.getX(), event.getY());
              else if (this.webView.clickState.getSelectExtendDirection().equals("END_IMAGE"))
                this.webView.scriptBridge.selectionMoveEndPoint(this.webView.viewKey, event.getX(), event.getY());
              else if (this.webView.clickState.getSelectExtendDirection().equals("START_IMAGE"))
                this.webView.scriptBridge.selectionMoveStartPoint(this.webView.viewKey, event.getX(), event.getY());
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          // Stored even when the position was unchanged or the script call threw.
          this.lastX = event.getX();
          this.lastY = event.getY();
        }
        // Every move is consumed whatever the mode, so the view's own handling never sees a move
        // event.
        return true;
      }
      // Releasing the finger completes the selection
      if (((event.getAction() == 1) || (event.getAction() == 6)) && (this.webView.clickState.getMode().equals("SELECT")))
      {
        // On a lift in SELECT mode, the same direction rule picks which end to finish at the lift
        // position. The mode itself is left unchanged here.
        try
        {
          if (this.webView.clickState.getSelectExtendDirection().equals("LONG_PRESS"))
            this.webView.scriptBridge.selectionEndEndPoint(this.webView.viewKey, event.getX(), event.getY());
          else if (this.webView.clickState.getSelectExtendDirection().equals("END_IMAGE"))
            this.webView.scriptBridge.selectionEndEndPoint(this.webView.viewKey, event.getX(), event.getY());
          else if (this.webView.clickState.getSelectExtendDirection().equals("START_IMAGE"))
            this.webView.scriptBridge.selectionEndStartPoint(this.webView.viewKey, event.getX(), event.getY());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    // Events other than moves return false, so the view's own touch handling still receives them.
    return false;
  }
  

}
