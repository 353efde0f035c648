package com.welvador.common.util;

import com.welvador.common.debug.InnExceptionLog;

import java.io.IOException;
import java.io.RandomAccessFile;

public class InnMemoryStatusUtil {
	
	/**
	 * CPU busy fraction (0..1) between two readings of the first line of /proc/stat
	 * ("cpu  user nice system idle iowait irq softirq"), 0 when it cannot be read.
	 */
	public static float readCPUUsage() {
		float result = 0;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			long[] first = readCpuTicks(reader.readLine());
			try {
				Thread.sleep(360);
			} catch (InterruptedException e) {}
			reader.seek(0);
			long[] second = readCpuTicks(reader.readLine());
			reader.close();
			
			long total = (second[0] + second[1]) - (first[0] + first[1]);
			if (total > 0)
				result = (float)(second[0] - first[0]) / total;
		} catch (IOException ex) {
			InnExceptionLog.LogStackTrace(ex);
		}
		return result;
	}
	
	/** { busy, idle } ticks; the double space after "cpu" yields an empty token. */
	private static long[] readCpuTicks(String line) {
		String[] toks = line.split(" ");
		long idle = Long.parseLong(toks[5]);
		long busy = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
				+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
		return new long[] { busy, idle };
	}
}
