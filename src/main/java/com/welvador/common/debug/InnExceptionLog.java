/*
 * Logs where a throwable was raised, at info level, using the top frame of its stack trace, but
 * only when the debug flag D is set. A NullPointerException is written with toString and other
 * throwables with their message. Any failure while logging is printed rather than thrown.
 */
package com.welvador.common.debug;

import android.util.Log;

public class InnExceptionLog {
    private static final String TAG = "inno";
    private static String CLASS="InnExceptionLog";
    private static boolean D = false;

    public static void LogStackTrace(Throwable e )
    {
        try
        {
            // Returns at once while D is false, so by default nothing is logged.
            if(D==false)
                return;

            if(e==null)
                return;

            StackTraceElement[] ele = e.getStackTrace();
            if(ele.length==0)
                return;
            // Element 0 is the innermost frame, where the trace was filled in. An empty trace has
            // already returned above.
            StackTraceElement el = ele[0];

            // toString always includes the class name, so the line still shows what was thrown
            // even when the message is null.
            if(e instanceof NullPointerException)
            {
                Log.i(TAG, CLASS + ", " +
                                "[FILE: " + el.getFileName() + " ]" +
                                "[CLASS: " + el.getClassName() + " ]" +
                                "[METHOD: " + el.getMethodName() + " ]" +
                                "[LINE: " + el.getLineNumber() + " ] "+e.toString()
                );
            }
            else
            {
                try
                {
                    Log.i(TAG, CLASS + ", " +
                                    "[FILE: "+el.getFileName()+" ]"+
                                    "[CLASS: "+el.getClassName()+" ]"+
                                    "[METHOD: "+el.getMethodName()+" ]"+
                                    "[LINE: "+el.getLineNumber()+" ] "+e.getMessage()
                    );
                }
                catch (Exception e2)
                {
                    Log.i(TAG, CLASS + ", " +
                                    "[FILE: "+el.getFileName()+" ]"+
                                    "[CLASS: "+el.getClassName()+" ]"+
                                    "[METHOD: "+el.getMethodName()+" ]"+
                                    "[LINE: "+el.getLineNumber()+" ] "+e.toString()
                    );
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

}
