/*
 * Describes one frame of the current thread's stack trace as file, class, method and line. It
 * returns an empty string when the index is past the end or reading the trace fails.
 */
package com.welvador.common.debug;

public class InnStackTraceUtil{


    public static String getCallerName(int n4DepthIndex){
        String sName = "";
        try
        {
            StackTraceElement[] ele = Thread.currentThread().getStackTrace();
            if(ele.length<=n4DepthIndex)
            {
                sName = "";
            }
            else
            {
                StackTraceElement el = ele[n4DepthIndex];

                sName = ""+
                        "[FILE: "+el.getFileName()+" ]"+
                        "[CLASS: "+el.getClassName()+" ]"+
                        "[METHOD: "+el.getMethodName()+" ]"+
                        "[LINE: "+el.getLineNumber()+" ]";
            }
        }
        catch (Exception e) {
            sName="";
        }
        return sName;
    }


    /**
     * Uses depth index 5, one less than the index InnConfirmThreadLog passes to the other
     * overload.
     */
    public static String getCallerName(){
        return InnStackTraceUtil.getCallerName(5);
    }
}
