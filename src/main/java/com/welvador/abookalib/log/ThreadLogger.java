/*
 * When enabled, logs the caller label, the current thread's name and id, and a description of the
 * stack frame at depth 6.
 */
package com.welvador.abookalib.log;

import android.util.Log;

public final class ThreadLogger 
{
	private static String tag = "InnConfirmThreadLog";
	private static boolean enabled = false;
	
	public static void logThread(String caller)
	{
		if(enabled)
		{
			StringBuilder builder = new StringBuilder(tag);
			builder.append(", [");
			builder.append(caller);
			builder.append("] ThreadName:");
			builder.append(Thread.currentThread().getName());
			builder.append(", ThreadId:");
			builder.append(Thread.currentThread().getId());
			builder.append("CallerInfo : ");
			// Depth 6 counts the stack-walking frames too, so adding a call between the logged
			// code and this method changes which frame is described.
			builder.append(CallerInfo.describeCaller(6));
			
			Log.v("inno", builder.toString());
		}
	}
}
