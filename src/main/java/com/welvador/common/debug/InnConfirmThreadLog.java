/*
 * Writes one verbose log line with the given text, the current thread's name and class, and a
 * caller description that the stack-trace helper builds for depth index 6.
 */
package com.welvador.common.debug;

import android.util.Log;

public class InnConfirmThreadLog{
    private static final String TAG = "inno";
    private static String CLASS="InnConfirmThreadLog";
    private static boolean D = false;

    public static void Log(String data){
        Log.v(TAG, CLASS+", ["+data+"] "+
                "ThreadName:"+Thread.currentThread().getName()+
                ", "+
                "ThreadId:"+Thread.currentThread().getClass()+
                "CallerInfo : "+InnStackTraceUtil.getCallerName(6)
        );
    }
}
