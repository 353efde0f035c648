package com.welvador.abookalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvador.abookalib.ui.InnAnimationImageView;
import com.welvador.abookalib.util.ColorUtil;

/**
 * Page-turn effect layer. A semi-transparent wait layer covers the page until the first animation
 * frame is shown by showFrame.
 */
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

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context paramContext)
  {
    super(paramContext);
  }

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public InnEpubViewer_SubLayer_Animation_FrameLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public final void startEffect(Bitmap paramBitmap)
  {
    if (paramBitmap != null)
    {
      // Defaults, used when the theme is unset (-1) or the options are missing: this page color
      // and the CURL effect.
      int i = -1118482;
      String str = "CURL";
      if ((this.mainActivity.paramEpubViewer != null) && (this.mainActivity.paramEpubViewer.viewOptionInfo != null) && (this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex != -1))
      {
        ReadingTheme localReadingTheme = InnEpubViewerParam_Config.getThemeModeConfig(this.res, InnEpubViewerParam_Config.getThemeMode(this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex));
        // A parse failure partway through keeps whatever was already applied. The background may
        // take the theme while the page color and effect stay at their defaults.
        try
        {
          // Background color is taken from the theme with "55" passed as the extra argument.
          this.waitLayer.setBackgroundColor(ColorUtil.parseColor(localReadingTheme.backgroundColor, "55"));
          i = Color.parseColor(localReadingTheme.pageColor);
          str = InnEpubViewerParam_Config.getPageEffect(this.mainActivity.paramEpubViewer.viewOptionInfo.pageEffectIndex);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      // Wait layer goes up and the animation view stays hidden until showFrame swaps them.
      this.waitLayer.setVisibility(0);
      this.animationView.setVisibility(4);
      // Only the CURL effect receives the page color.
      if (str.equals("CURL"))
        this.animationView.startAnimationAt(this, paramBitmap, str, i);
      else
        this.animationView.startAnimation(this, paramBitmap, str);
    }
  }

  public final void showFrame(Bitmap paramBitmap, boolean paramBoolean)
  {
    // Swaps visibility even for a null bitmap, so a null frame still removes the wait layer.
    this.waitLayer.setVisibility(4);
    this.animationView.setVisibility(0);
    if (paramBitmap != null)
    {
      if (paramBoolean)
        this.animationView.showNext(paramBitmap);
      else
        this.animationView.showPrevious(paramBitmap);
    }
  }

  /**
   * Must run before startEffect or showFrame, since both use the views and the activity bound
   * here.
   */
  public final void setup(InnEpubViewer_Main_Activity paramInnEpubViewer_Main_Activity, InnR paramInnR)
  {
    this.mainActivity = paramInnEpubViewer_Main_Activity;
    this.res = paramInnR;
    this.animationView = ((InnAnimationImageView)findViewById(paramInnR.id.abookalib_animation_image));
    this.waitLayer = ((FrameLayout)findViewById(paramInnR.id.abookalib_animation_wait_layer));
    this.waitLayer.setVisibility(4);
    this.animationView.setVisibility(4);
  }
}
