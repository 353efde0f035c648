/*
 * Converts between pixels and density-independent pixels for a given display density.
 */
package com.welvador.common.util;

import java.math.BigDecimal;

public class InnDisplayInfoUtil {
	private static final String TAG = "inno";
	private static String CLASS = InnDisplayInfoUtil.class.getSimpleName();
	private static boolean D = false;
	
	public static int convertPixelToDP(float density, int pixel){
		if(pixel == 0) return 0;
		
		float a = pixel / density;
		// A positive result under one becomes 1. Otherwise it is rounded half-up to three decimals
		// and the int cast truncates, so 300 px at density 1.5 gives 200 and 5 px at density 3
		// gives 1.
		if(a > 0 && a < 1)
			return 1;
		return (int)decimalScale(a, 3, 2);
	}
	public static int convertDPToPixel(float density, int DP){
		if(DP == 0) return 0;
		
		float a = DP * density;
		if(a > 0 && a < 1)
			return 1;
		return (int)decimalScale(a, 3, 2);
	}
	/**
	 * Only modes 1 to 3 set a result; both callers pass 2.
	 */
	private static double decimalScale(double decimal, int loc, int mode)
	{
		BigDecimal bd = new BigDecimal(decimal);
		BigDecimal result = null;
		
		if(mode == 1)	//:RoundingMode.DOWN
			result = bd.setScale(loc, BigDecimal.ROUND_DOWN);

		else if(mode == 2)//:RoundingMode.HALF_UP
			result = bd.setScale(loc, BigDecimal.ROUND_HALF_UP);
		
		else if(mode == 3)//:RoundingMode.UP
			result = bd.setScale(loc, BigDecimal.ROUND_UP);
		
		return result.doubleValue();
	}
}
