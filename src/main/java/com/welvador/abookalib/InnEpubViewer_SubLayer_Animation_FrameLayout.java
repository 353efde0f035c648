/*
 * An overlay that plays page effects over the reading view using two children: a wait layer and an
 * InnAnimationImageView. setup finds both and hides them, and it must run before startEffect or
 * showFrame. startEffect shows the tinted wait layer and starts the effect chosen by the reader's
 * theme and page-effect options, falling back to a curl on a fixed page color. showFrame then
 * swaps the wait layer for the animation view and shows the next or previous frame.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvador.abookalib.ui.InnAnimationImageView;
import com.welvador.abookalib.util.ColorUtil;

public class InnEpubViewer_SubLayer_Animation_FrameLayout extends FrameLayout
{
  private static String TAG = "InnEpubViewer_SubLayer_Animation_FrameLayout";
  private static boolean debugEnabled = false;
  private InnAnimationImageView animationView = null;
  private FrameLayout waitLayer = null;
  private InnEpubViewer_Main_Activity mainActivity = null;
  private InnR res = null;
  int animFlagA = 0;
  int animFlagB = 0;

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context context)
  {
    super(context);
  }

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * A null bitmap does nothing. The defaults apply when no theme is set. If theme parsing throws,
   * they also remain for any value not yet read: a bad pageColor keeps the default color and the
   * CURL effect, even after the wait layer was tinted.
   */
  public final void startEffect(Bitmap pageBitmap)
  {
    if (pageBitmap != null)
    {
      int pageColor = -1118482;
      String effect = "CURL";
      if ((this.mainActivity.paramEpubViewer != null) && (this.mainActivity.paramEpubViewer.viewOptionInfo != null) && (this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex != -1))
      {
        ReadingTheme theme = InnEpubViewerParam_Config.getThemeModeConfig(this.res, InnEpubViewerParam_Config.getThemeMode(this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex));
        try
        {
          this.waitLayer.setBackgroundColor(ColorUtil.parseColor(theme.backgroundColor, "55"));
          pageColor = Color.parseColor(theme.pageColor);
          effect = InnEpubViewerParam_Config.getPageEffect(this.mainActivity.paramEpubViewer.viewOptionInfo.pageEffectIndex);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      this.waitLayer.setVisibility(View.VISIBLE);
      this.animationView.setVisibility(View.INVISIBLE);
      // Only CURL receives the page color, through startAnimationAt; other effects use
      // startAnimation without it.
      if (effect.equals("CURL"))
        this.animationView.startAnimationAt(this, pageBitmap, effect, pageColor);
      else
        this.animationView.startAnimation(this, pageBitmap, effect);
    }
  }

  /**
   * A null frame still hides the wait layer and shows the animation view, but draws no new frame.
   */
  public final void showFrame(Bitmap frame, boolean next)
  {
    this.waitLayer.setVisibility(View.INVISIBLE);
    this.animationView.setVisibility(View.VISIBLE);
    if (frame != null)
    {
      if (next)
        this.animationView.showNext(frame);
      else
        this.animationView.showPrevious(frame);
    }
  }

  public final void setup(InnEpubViewer_Main_Activity activity, InnR res)
  {
    this.mainActivity = activity;
    this.res = res;
    this.animationView = ((InnAnimationImageView)findViewById(res.id.abookalib_animation_image));
    this.waitLayer = ((FrameLayout)findViewById(res.id.abookalib_animation_wait_layer));
    this.waitLayer.setVisibility(View.INVISIBLE);
    this.animationView.setVisibility(View.INVISIBLE);
  }
}
