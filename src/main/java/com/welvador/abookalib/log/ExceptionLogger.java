/*
 * Logs an exception's first stack frame and its text at info level under the "inno" log tag,
 * prefixed with the class's own tag string. Nothing is written unless the static enabled flag is
 * true. Null input and an empty stack trace are skipped. Exceptions raised while logging are
 * caught and printed, so they do not reach the caller.
 */
package com.welvador.abookalib.log;

import android.util.Log;

public final class ExceptionLogger 
{
	private static String tag = "InnExceptionLog";
	/**
	 * False by default and not set anywhere in this class, so logException writes nothing while it
	 * stays false.
	 */
	private static boolean enabled = false;
	
	public static void logException(Throwable e)
	{
		try
		{
			if(enabled)
			{
				if(e != null)
				{
					StackTraceElement[] stackElements = e.getStackTrace();
					
					// With no frames there is no location to report, so the exception is not
					// logged at all.
					if(stackElements.length == 0)
					{
						return;
					}
					
					// Frame 0 is where the Throwable was created, not where logException was
					// called.
					final StackTraceElement element = stackElements[0];
					
					// NullPointerException is logged with toString, which includes the class name
					// even when the message is null. Other exceptions log only getMessage.
					if(e instanceof NullPointerException)
					{
						StringBuilder builder = new StringBuilder(tag);
						builder.append(", [FILE: ");
						builder.append(element.getFileName());
						builder.append(" ][CLASS: ");
						builder.append(element.getClassName());
						builder.append(" ][METHOD: ");
						builder.append(element.getMethodName());
						builder.append(" ][LINE: ");
						builder.append(element.getLineNumber());
						builder.append(" ] ");
						builder.append(e.toString());
						
						Log.i("inno", builder.toString());
					}
					else
					{
						try
						{
							StringBuilder builder = new StringBuilder(tag);
							builder.append(", [FILE: ");
							builder.append(element.getFileName());
							builder.append(" ][CLASS: ");
							builder.append(element.getClassName());
							builder.append(" ][METHOD: ");
							builder.append(element.getMethodName());
							builder.append(" ][LINE: ");
							builder.append(element.getLineNumber());
							builder.append(" ] ");
							builder.append(e.getMessage());
							Log.i("inno", builder.toString());
						}
						catch(Exception eee)
						{
							StringBuilder builder = new StringBuilder(tag);
							builder.append(", [FILE: ");
							builder.append(element.getFileName());
							builder.append(" ][CLASS: ");
							builder.append(element.getClassName());
							builder.append(" ][METHOD: ");
							builder.append(element.getMethodName());
							builder.append(" ][LINE: ");
							builder.append(element.getLineNumber());
							builder.append(" ] ");
							builder.append(e.toString());
							Log.i("inno", builder.toString());
						}
					}
				}
			}
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
		}
	}
}
