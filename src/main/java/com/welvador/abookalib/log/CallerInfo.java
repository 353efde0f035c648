/*
 * Describes one frame of the current thread's stack as a bracketed file, class, method and line
 * string.
 */
package com.welvador.abookalib.log;

public final class CallerInfo 
{
	/**
	 * depth indexes the array from the top, and the array begins with the stack-walking calls
	 * themselves. A depth past the end, or a negative one, gives "".
	 */
	public static String describeCaller(int depth) 
	{
	    String r = "";
	    try
	    {
	    	StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
	    	
	    	if(stElements.length <= depth)
	    	{
	    		return "";
	    	}
	    	
			final StackTraceElement element = stElements[depth];
			r = "[FILE: " + element.getFileName() + 
			    " ][CLASS: " + element.getClassName() + 
			    " ][METHOD: " + element.getMethodName() + 
			    " ][LINE: " + element.getLineNumber() + " ]";
	    }
	    catch(Exception e)
	    {
	    	return "";
	    }
	    return r;
	}
}
