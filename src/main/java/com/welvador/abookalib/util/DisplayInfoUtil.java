/*
 * Converts between density-independent values and pixels by multiplying or dividing by the
 * density, raising small positive results to 1 and truncating the rest to int.
 */
package com.welvador.abookalib.util;

import java.math.BigDecimal;

public final class DisplayInfoUtil {

	private static String tag = "InnDisplayInfoUtil";
	private static boolean debugEnabled = false;
	
	public static int scaleValue(float density, int value) {
		
		double result = 0; if (value == 0) return (int) result;
		
		result = value * density;
		// A positive input never scales to 0: value 1 at density 0.75 gives 0.75, which is raised
		// to 1, while larger results truncate, so 3 at 1.5 gives 4.
		if (result > 0 && result < 1) result = 1;
		
		return (int) DisplayInfoUtil.roundToThreeDecimals(result);		
		
	}

	public static int unscaleValue(float density, int value) {
		
		double result = 0; if (value == 0) return (int) result;
		
		result = value / density;
		if (result > 0 && result < 1) result = 1;
		
		return (int) DisplayInfoUtil.roundToThreeDecimals(result);		
		
	}

	private static double roundToThreeDecimals(double value) {

		// Rounding to three places first lets a float product such as 2.9996 become 3.0 before the
		// int cast instead of dropping to 2.
		BigDecimal big = new BigDecimal(value);
	    big = big.setScale(3, BigDecimal.ROUND_HALF_UP);

	    return big.doubleValue();
	    
	}
	
}
