/*
 * Writes one verbose log line made of the caller string, padded to 60 characters, then CPU usage,
 * native heap size, allocated and free, and Java runtime free, max and total memory. Each figure
 * is grouped into thousands and right-aligned in a fixed width. Nothing is logged unless enabled
 * is true, and exceptions while building the line are printed and swallowed.
 */
package com.welvador.abookalib.log;

import android.os.Debug;
import android.util.Log;

import com.welvador.abookalib.util.CpuUsageUtil;

import java.text.DecimalFormat;

public final class MemoryLogger 
{
	private static String tag = "InnMemoryLog";
	private static boolean enabled = false;
	private static String padding = "                                                                                                                                 ";
	

	private static String formatBytes(long bytes)
	{
		// "###,###" groups digits in thousands with the default locale's separator: 1234567
		// becomes "1,234,567" in an English locale.
		DecimalFormat myFormatter = new DecimalFormat("###,###");
		return myFormatter.format(bytes);
	}
	
	private static String padLeft(String caption, int length)
	{
		// Right-aligns caption in a field of length characters using spaces from padding:
		// padLeft("42", 3) gives " 42". When padding is not longer than length, caption comes back
		// unpadded.
		if(padding.length() > length)
		{
			return padding.substring(0, length - caption.length()) + caption;
		}
		
		return caption;
	}
	
	public static void logMemory(String tag, String caller)
	{
		try
		{
			if(enabled)
			{
				float cpu = CpuUsageUtil.getCpuUsage();
				
				StringBuilder builder = new StringBuilder();
				builder.append("CPU 사용량 : ");
				// The value is multiplied by 100 and truncated: 0.256 becomes "25", written as "
				// 25".
				builder.append(padLeft(Integer.toString((int) (cpu * 100)), 3));
				builder.append("% , ");
				
				builder.append("Native(Heap/HeapAlloc/HeapFree)  : ");
				builder.append(padLeft(formatBytes(Debug.getNativeHeapSize()), 14));
				builder.append(" / ");
				builder.append(padLeft(formatBytes(Debug.getNativeHeapAllocatedSize()), 14));
				builder.append(" / ");
				builder.append(padLeft(formatBytes(Debug.getNativeHeapFreeSize()), 14));
				builder.append(" , ");

				builder.append("Runtime(fre/max/total)  : ");
				builder.append(padLeft(formatBytes(Runtime.getRuntime().freeMemory()), 14));
				builder.append(" / ");
				builder.append(padLeft(formatBytes(Runtime.getRuntime().maxMemory()), 14));
				builder.append(" / ");
				builder.append(padLeft(formatBytes(Runtime.getRuntime().totalMemory()), 14));
				
				if(padding.length() > 60)
				{
					// Pads caller with spaces up to 60 characters. A caller of 60 or more is kept
					// whole, because Math.max clamps the count to 0.
					caller += padding.substring(0, Math.max(0, 60 - caller.length()));
				}
				
				StringBuilder line = new StringBuilder(caller);
				line.append(", ");
				line.append(builder.toString());
				
				// The tag parameter, not the static tag field, is used as the log tag.
				Log.v(tag, line.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
