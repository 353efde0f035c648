/*
 * Estimates overall CPU load as a fraction by reading the aggregate counters on the first line of
 * /proc/stat twice, half a second apart, and comparing busy time with total time between the two
 * samples. The call blocks for that half second, and an IOException is logged and yields 0.
 */
package com.welvador.abookalib.util;

import com.welvador.abookalib.log.ExceptionLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CpuUsageUtil {

	private static String tag = "InnMemoryStatusUtil";
	private static boolean debugEnabled = false;
	
	public static float getCpuUsage() {
		
		float result = 0;
		
		try {
		
		    RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		    String[] toks = reader.readLine().split(" ");
			
		    // Index 5 is read as idle time and indices 2-4 and 6-8 are summed as busy time; these
		    // positions depend on how the line splits on single spaces.
		    long toksIdle1 = Long.parseLong(toks[5]);
		    long toksCpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
		            + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	
		    try {
		        Thread.sleep(500);
		    } catch (InterruptedException e) {
		        // Restores the interrupt flag so callers can still see it; the second sample is
		        // then taken at once.
		        Thread.currentThread().interrupt();
		    }

		    reader.seek(0);
		    String load = reader.readLine();
		    reader.close();
	
		    toks = load.split(" ");
		
		    long toksIdle2 = Long.parseLong(toks[5]);
	
			long toksCpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
				    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	
		    // Busy delta over total delta: busy rising from 1000 to 1100 while idle rises from
		    // 5000 to 5300 gives 100 / 400 = 0.25; if nothing changed, the float division 0 / 0
		    // gives NaN.
		    result = (float)(toksCpu2 - toksCpu1) / ((toksCpu2 + toksIdle2) - (toksCpu1 + toksIdle1));
			
		
		} catch (IOException ex) {
			
			ExceptionLogger.logException(ex);
			
		}
		
		return result;
		
	}
	
}
