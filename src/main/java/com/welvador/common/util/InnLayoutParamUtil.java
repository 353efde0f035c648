/*
 * Sets view widths and heights either from dp values converted with the display density, or from
 * the full-width and title-and-content-height pixel sizes held in the InnDisplayInfo given at
 * construction. Each setter reads the view's current LayoutParams, overwrites one or both
 * dimensions and assigns them back. The view must therefore already have LayoutParams. The "Minus"
 * variants subtract a dp margin from the full size, and the two getters return that same
 * difference without touching any view.
 */
package com.welvador.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welvador.common.ui.InnDisplayInfo;

public class InnLayoutParamUtil {	
	
	/**
	 * Its fields are read on every call, not copied at construction.
	 */
	private InnDisplayInfo displayInfo = null;
	private Activity activity = null;
	
	public InnLayoutParamUtil(Activity activity, InnDisplayInfo displayInfo) {
		this.activity = activity;
		this.displayInfo = displayInfo;	
		
	}
	
	public void setWidthAndHeightDp(View layout, int width, int height) {
		// getLayoutParams is null for a view that has none yet, which makes this line throw
		// NullPointerException.
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.width  = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, width);
		layoutParams.height = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, height);		
		// Reassigning the params makes the view request a new layout; changing the fields alone
		// does not.
		layout.setLayoutParams(layoutParams);		
	}

	public void setWidthDp(View layout, int width) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();		
		layoutParams.width = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, width);		
		layout.setLayoutParams(layoutParams);		
	}
	
	public void setWidthDp_TitleAndContentSameHeight(View layout, int width) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();		
		layoutParams.width = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, width);		
		// This height is taken directly in pixels from the display info and is not converted from
		// dp.
		layoutParams.height = displayInfo.displayTitleAndContentHeightPixel;
		layout.setLayoutParams(layoutParams);		
	}
	

	public void setHeightDp(View layout, int height) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, height);
		layout.setLayoutParams(layoutParams);
	}

	public void setHeightDp_TitleAndContentSameWidth(View layout, int height) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, height);
		// The width is the full display width in pixels, whatever dp height is passed.
		layoutParams.width = displayInfo.displayFullWidthPixel; 
		layout.setLayoutParams(layoutParams);
	}	
	
	public void setTitleAndContentSameWidth(View layout) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.width = displayInfo.displayFullWidthPixel;
		layout.setLayoutParams(layoutParams);
	}
	
	public void setTitleAndContentSameHeight(View layout) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = displayInfo.displayTitleAndContentHeightPixel;
		layout.setLayoutParams(layoutParams);
	}
	
	public void setTitleAndContentMinus_WidthAndHeightDp(View layout, int minus_width, int minus_height) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// If 20 dp converts to 60 pixels, a full width of 1080 becomes 1020; a margin larger than
		// the full size gives a negative value, and -1 or -2 would be read as MATCH_PARENT or
		// WRAP_CONTENT.
		layoutParams.width  = displayInfo.displayFullWidthPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_width);
		layoutParams.height = displayInfo.displayTitleAndContentHeightPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_height);
		layout.setLayoutParams(layoutParams);
	}
	
	public void setTitleAndContentMinus_WidthDp(View layout, int minus_width) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.width  = displayInfo.displayFullWidthPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_width);
		layout.setLayoutParams(layoutParams);
	}
	
	public void setTitleAndContentMinus_HeightDp(View layout, int minus_height) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = displayInfo.displayTitleAndContentHeightPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_height);
		layout.setLayoutParams(layoutParams);
	}	
	
	/**
	 * Uses the same arithmetic as setTitleAndContentMinus_WidthDp, for callers that size views
	 * themselves.
	 */
	public int getPixel_TitleAndContentWidth_Minus_WidthDp(int minus_width) {
		return displayInfo.displayFullWidthPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_width);
	}
	
	public int getPixel_TitleAndContentHeight_Minus_HeightDp(int minus_height) {
		return displayInfo.displayTitleAndContentHeightPixel - InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, minus_height);
	}	
	
}
