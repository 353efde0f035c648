/*
 * Measures the default display of an activity once, at construction, and exposes the results as
 * public fields. Width and height come from the Display; status-bar and title-bar heights are
 * fixed pixel values chosen by matching densityDpi exactly against the low, medium, high and
 * extra-high buckets, with 38 and 72 for any other value. The two derived heights subtract those
 * values from the full height, and three of the sizes are then converted to dp through
 * InnDisplayInfoUtil with the display density.
 */
package com.welvador.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.welvador.common.util.InnDisplayInfoUtil;

public class InnDisplayInfo {
	private static final String TAG = "inno";
	private static String 		CLASS	= "InnDisplayInfoUtil";
	private static boolean 		D 		= false;

	public int		displayFullWidthPixel;
	public int		displayFullHeightPixel;
	public int		displayStatusBarHeightPixel;
	public int 		displayTitleBarHeightPixel;
	public int		displayTitleAndContentHeightPixel;
	public int		displayContentHeightPixel;
	public float	density;
	public int		densityDpi;
	
	public int		displayFullWidthDp;
	public int		displayFullHeightDp;
	public int		displayTitleAndContentHeightDp;
	
	/**
	 * Example on a high-density 480x800 display: status bar 38, title bar 72, title-and-content
	 * 800-38=762, content 762-72=690, with density and densityDpi copied from the metrics.
	 */
	public InnDisplayInfo( Activity activity ) {
		
		// Display Size
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        	// Raw display size in pixels for the current orientation, so width and height swap
        	// when the device rotates; the fields are captured once and a new instance is needed
        	// after rotation.
        	displayFullWidthPixel = display.getWidth();
        	if(D) Log.v( TAG, CLASS + ", " + "displayWidth : " + displayFullWidthPixel );
		displayFullHeightPixel = display.getHeight();
		if(D) Log.v( TAG, CLASS + ", " + "displayHeight : " + displayFullHeightPixel );

		// Status Bar Height
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics( dm );
		
		if ( dm.densityDpi == DisplayMetrics.DENSITY_LOW ) {
			displayStatusBarHeightPixel = 19;	
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM ) {
			// On medium density, a release string starting with "3." sets the height to 0; other
			// releases get 25.
			if ( Build.VERSION.RELEASE.startsWith("3.") )
				displayStatusBarHeightPixel = 0;
			else
				displayStatusBarHeightPixel = 25;
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_HIGH ) {
			displayStatusBarHeightPixel = 38;
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_XHIGH ) {
			displayStatusBarHeightPixel = 50;
		}else {
			// Any densityDpi not equal to one of the four constants, including values between
			// them, falls back to the high-density figure.
			displayStatusBarHeightPixel = 38;
		}
		if(D) Log.v( TAG, CLASS + ", " + "displayStatusBarHeight : " + displayStatusBarHeightPixel );

		// Title Bar Height
		if ( dm.densityDpi == DisplayMetrics.DENSITY_LOW ) {				// LDPI			
			displayTitleBarHeightPixel = 36;	
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM ) {		// MDPI			
			displayTitleBarHeightPixel = 48;
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_HIGH ) {			// HDPI
			displayTitleBarHeightPixel = 72;
		}else if ( dm.densityDpi == DisplayMetrics.DENSITY_XHIGH ) {		// XHDPI			
			displayTitleBarHeightPixel = 96;
		}else {
			displayTitleBarHeightPixel = 72;
		}

		if(D) Log.v( TAG, CLASS + ", " + "displayTitleBarHeightPixel : " + displayTitleBarHeightPixel );
        
		// Title And Content Height
		displayTitleAndContentHeightPixel	= displayFullHeightPixel - displayStatusBarHeightPixel;
		if(D) Log.v( TAG, CLASS + ", " + "displayContentAndTitleHeight : " + displayTitleAndContentHeightPixel );

		// Content Height
		displayContentHeightPixel = displayFullHeightPixel - displayStatusBarHeightPixel - displayTitleBarHeightPixel;
		if(D) Log.v( TAG, CLASS + ", " + "displayContentHeightPixel : " + displayContentHeightPixel );
		
		// Density
		density	= dm.density;
		if(D) Log.v( TAG, CLASS + ", " + "density : " + density );
		
		// density is stored before the conversions below, which use it as their only scale;
		// displayContentHeightPixel is not converted.
		densityDpi = dm.densityDpi;
		if(D) Log.v( TAG, CLASS + ", " + "densityDpi : " + densityDpi );
		
		// Convert Pixel To DP
		displayFullWidthDp = InnDisplayInfoUtil.convertPixelToDP( density, displayFullWidthPixel );
		displayFullHeightDp = InnDisplayInfoUtil.convertPixelToDP( density, displayFullHeightPixel );
		displayTitleAndContentHeightDp = InnDisplayInfoUtil.convertPixelToDP( density, displayTitleAndContentHeightPixel );
		
		if(D) {
			Log.v( TAG, CLASS + ", " + "displayFullWidthDp : "+ displayFullWidthDp + ", displayFullWidthPixel : " + displayFullWidthPixel );
			Log.v( TAG, CLASS + ", " + "displayFullHeightDp : "+ displayFullHeightDp + ", displayFullHeightPixel : " + displayFullHeightPixel );
			Log.v( TAG, CLASS + ", " + "displayTitleAndContentHeightDp : "+ displayTitleAndContentHeightDp + ", displayTitleAndContentHeightPixel : " + displayTitleAndContentHeightPixel );
		}
	}
}
