/*
 * Takes a snapshot of the activity's default display once, in the constructor: pixel width and
 * height, density, and status-bar and title-bar heights looked up from tables keyed on densityDpi.
 * The constructor subtracts those bar heights from the display height to get the content heights.
 * It then passes the width, the full height and the content-plus-title height through
 * DisplayInfoUtil.unscaleValue with the density to fill the dp fields. The constructor is the only
 * code here that writes the public fields, so they describe the display as it was when the object
 * was built.
 */
package com.welvador.abookalib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.welvador.abookalib.util.DisplayInfoUtil;

public final class DisplayInfo {
	/**
	 * Verbose logs go out under the "inno" tag only while DEBUG is true; with false, every log
	 * line in the constructor is skipped.
	 */
	private static String TAG = "InnDisplayInfoUtil";
	private static boolean DEBUG = false;
	/**
	 * 해상도 정보
	 */
	public int displayWidth;
	public int displayHeight;
	
	/**
	 * 스테이터스바 높이 (픽셀)
	 */
	public int statusBarHeight;
	/**
	 * 타이틀바 높이 (픽셀)
	 */
	public int titleBarHeight;
	
	/**
	 * 콘텐츠와 타이틀바를 포함한 높이
	 */
	public int contentAndTitleHeight;
	
	/**
	 * 콘텐츠만의 높이 (픽셀)
	 */
	public int contentHeight;
	

	public float density;
	public int densityDpi;
	
	public int fullWidthDp;
	public int fullHeightDp;
	public int titleAndContentHeightDp;
	
	/**
	 * 디스플레이 정보 초기화한다.
	 */
	public DisplayInfo(Activity activity) {
		
		// 화면정보 조회
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();
		
		@SuppressWarnings("deprecation")
		int displayWidth = display.getWidth();
		if ( DEBUG ) Log.v("inno",  TAG + ", displayWidth : " + displayWidth);
		this.displayWidth = displayWidth;
		
		@SuppressWarnings("deprecation")
		int displayHeight = display.getHeight();
		if ( DEBUG ) Log.v("inno",  TAG + ", displayHeight : " + displayHeight);
		this.displayHeight = displayHeight;
		
		
		// getMetrics fills this object in place; its densityDpi drives both lookup tables below
		// and its density feeds the dp conversion.
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics) ;
		
		int displayStatusBarHeight = 0;
		if (metrics.densityDpi == 120) {
			displayStatusBarHeight = 19;
		} else if (metrics.densityDpi == 160) {
			if (Build.VERSION.RELEASE.startsWith("3.")) displayStatusBarHeight = 0;
			else displayStatusBarHeight = 25;
		} else if (metrics.densityDpi == 240) {
			displayStatusBarHeight = 38;
		} else if (metrics.densityDpi == 320){
			displayStatusBarHeight = 50;
		} else if (metrics.densityDpi > 320) {
            // Above 320 the height scales with density, so density 3.0 gives 75; any unlisted
            // value at or below 320, such as 213, falls to 38 in the else branch.
            displayStatusBarHeight = Math.round(metrics.density * 25);
        } else {
            displayStatusBarHeight = 38;
        }
		
		if ( DEBUG ) Log.v("inno",  TAG + ", displayStatusBarHeight : " + displayStatusBarHeight);
		this.statusBarHeight = displayStatusBarHeight;
		
		// This table has no density formula: any densityDpi other than 120, 160, 240 or 320,
		// including values above 320, gets 72.
		int displayTitleBarHeightPixel = 0;
		if (metrics.densityDpi == 120) {
			displayTitleBarHeightPixel = 36;
		} else if (metrics.densityDpi == 160) {
			displayTitleBarHeightPixel = 48;
		} else if (metrics.densityDpi == 240) {
			displayTitleBarHeightPixel = 72;
		} else if (metrics.densityDpi == 320){
			displayTitleBarHeightPixel = 96;
		} else {
			displayTitleBarHeightPixel = 72;
		}
		if ( DEBUG ) Log.v("inno",  TAG + ", displayTitleBarHeightPixel : " + displayTitleBarHeightPixel);
		this.titleBarHeight = displayTitleBarHeightPixel;
		
		int displayContentAndTitleHeightPixel = 0;
		// Example at 240 dpi with a height of 800: 800 - 38 = 762 for content plus title, and 762
		// - 72 = 690 for content alone.
		displayContentAndTitleHeightPixel = displayHeight - displayStatusBarHeight;
		if ( DEBUG ) Log.v("inno",  TAG + ", displayContentAndTitleHeight : " + displayContentAndTitleHeightPixel);
		this.contentAndTitleHeight = displayContentAndTitleHeightPixel;
		
		int displayContentHeightPixel = 0;
		displayContentHeightPixel = displayHeight - displayStatusBarHeight - displayTitleBarHeightPixel;
		if ( DEBUG ) Log.v("inno",  TAG + ", displayContentHeightPixel : " + displayContentHeightPixel);
		this.contentHeight = displayContentHeightPixel;
		
		float density = metrics.density;
		if ( DEBUG ) Log.v("inno",  TAG + ", density : " + density);
		this.density = density;
		
		int densityDpi = metrics.densityDpi;
		if ( DEBUG ) Log.v("inno",  TAG + ", densityDpi : " + densityDpi);
		this.densityDpi = densityDpi;
		
		/**
		 * Display 해상도 정보를 dp 단위로 계산한다.
		 */
		int displayFullWidthDp = 0; 
		// All three conversions use the same density; no dp value is kept for the status bar, the
		// title bar or the content-only height.
		displayFullWidthDp = DisplayInfoUtil.unscaleValue(density, displayWidth);
		
		int displayFullHeightDp = 0;
		displayFullHeightDp = DisplayInfoUtil.unscaleValue(density, displayHeight);
		
		int displayTitleAndContentHeightDp = 0;
		displayTitleAndContentHeightDp = DisplayInfoUtil.unscaleValue(density, displayContentAndTitleHeightPixel);
		
		if ( DEBUG ) {
			Log.v("inno",  TAG + ", displayFullWidthDp : " + displayFullWidthDp + ", displayFullWidthPixel : " + displayWidth);
			Log.v("inno",  TAG + ", displayFullHeightDp : " + displayFullHeightDp + ", displayFullHeightPixel : " + displayHeight);
			Log.v("inno",  TAG + ", displayTitleAndContentHeightDp : " + displayTitleAndContentHeightDp + ", displayTitleAndContentHeightPixel : " + displayContentAndTitleHeightPixel);
		
		}
		
		
		this.fullWidthDp = displayFullWidthDp;
		this.fullHeightDp = displayFullHeightDp;
		this.titleAndContentHeightDp = displayTitleAndContentHeightDp;
		
		
	}

}
