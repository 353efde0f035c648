/*
 * Parses hex color strings, with or without a leading '#', into Android color ints, always taking
 * the alpha digits from the caller's defaultTransparency; any length other than 6 or 8 digits
 * throws.
 */
package com.welvador.abookalib.util;

import android.graphics.Color;

public final class ColorUtil {

	private static String tag = "InnColorUtil";
	private static boolean debugEnabled = false;
	
	public static int parseColor(String color, String defaultTransparency) throws Exception {
		
		if (color.startsWith("#")) color = color.substring(1);
		
		if (color.length() == 6) {
			
			return Color.parseColor("#" + defaultTransparency + color);
			
		}
		else if (color.length() == 8) {
			
			// The first two digits are dropped and replaced, so "#80FF0000" with "FF" parses as
			// "#FFFF0000"; defaultTransparency should be two hex digits so the result has eight.
			return Color.parseColor("#" + defaultTransparency + color.substring("AA".length()));
			
		}
		else {
			
			throw new Exception("invalid color format string");
			
		}
		
	}

}
