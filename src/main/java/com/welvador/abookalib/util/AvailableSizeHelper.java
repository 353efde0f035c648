/*
 * Computes the usable screen width and height in pixels by subtracting a 48-unit margin, scaled by
 * the display density, from the DisplayInfo measurements passed to the constructor.
 */
package com.welvador.abookalib.util;

import android.app.Activity;

import com.welvador.abookalib.ui.DisplayInfo;

public final class AvailableSizeHelper {

	private DisplayInfo metrics = null;
	private Activity activity = null;
	
	public AvailableSizeHelper(Activity activity, DisplayInfo metrics) {
		
		this.activity = activity;
		this.metrics = metrics;
		
	}
	
	public final int getAvailableWidth() {
		
		int result = 0;
		
		result = metrics.displayWidth;
		// At density 2.0 the margin becomes 96, so a 1080-pixel display width yields 984.
		result -= DisplayInfoUtil.scaleValue(metrics.density, 48);
		
		return result;
		
	}
	
	public final int getAvailableHeight() {
		
		int result = 0;
		
		result = metrics.contentAndTitleHeight;
		result = result - DisplayInfoUtil.scaleValue(metrics.density, 48);
		
		return result;
		
	}
	
}
