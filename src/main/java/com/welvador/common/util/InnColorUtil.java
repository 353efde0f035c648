/*
 * Turns hex colour strings into packed ARGB ints through Color.parseColor, adding a missing
 * leading # first.
 */
package com.welvador.common.util;

import android.graphics.Color;

public class InnColorUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnColorUtil.class.getSimpleName();
	private static boolean D = false;
	
	public static int getInt(String color)
	{
		if (color.startsWith("#"))
			return Color.parseColor(color);
		else
			return Color.parseColor("#" + color);
	}
	
	public static int getInt(String color,String transRate) throws Exception
	{
		String onlyIntString = "";
		
		if(color.startsWith("#"))
			onlyIntString = color.substring(1);
		else
			onlyIntString = color;
			
		// The alpha argument is placed in front of the RGB digits. For an 8-digit input the old
		// alpha pair is dropped, so "80" with "#FF112233" gives "#80112233". Any other length
		// throws.
		if(onlyIntString.length() == 6)
		{
			return getInt("#" + transRate + onlyIntString);
		}
		else if(onlyIntString.length() == 8)
		{
			return getInt("#" + transRate + onlyIntString.substring(2,8));
		}
		else
		{
			throw new Exception("invalid color format string");
		}
	}
}
