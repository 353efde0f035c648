/*
 * Logs CPU usage and native-heap and Java-runtime memory figures as one verbose line when the
 * debug flag D is set. Private helpers format the line: left padding for numbers, right padding
 * for the label column, and thousands grouping.
 */
package com.welvador.common.debug;

import android.os.Debug;
import android.util.Log;

import com.welvador.common.util.InnMemoryStatusUtil;

import java.text.DecimalFormat;

public class InnMemoryLog{
    private static final String TAG = "inno";
    private static String CLASS = "InnMemoryLog";
    private static boolean D = false;
    private static String BLANK_PADDING = "                                                                                                                                 ";

    /**
     * The TAG and CLASS parameters shadow the static fields, so the caller picks both the log tag
     * and the label.
     */
    public static void Log(   String TAG,
                              String CLASS
    ) {

        try{
            if(D==false)
                return;

            float cpu = InnMemoryStatusUtil.readCPUUsage();
            // Scales the reading by 100 and truncates it, so 0.237 gives 23.
            int nCpu = (int)(cpu*100);
            String sCPU = "CPU 사용량 : "+padLeft( Integer.toString(nCpu), 3 )+"% , "+
                    "Native(Heap/HeapAlloc/HeapFree)  : "+padLeft( AppendComma(Debug.getNativeHeapSize()), 14)+" / "+
                    padLeft(AppendComma(Debug.getNativeHeapAllocatedSize()), 14 )+" / "+
                    padLeft(AppendComma(Debug.getNativeHeapFreeSize()), 14)+" , "+
                    "Runtime(fre/max/total)  : "+padLeft(AppendComma(Runtime.getRuntime().freeMemory()), 14)+" / "+
                    padLeft(AppendComma(Runtime.getRuntime().maxMemory()),14)+" / "+
                    padLeft( AppendComma(Runtime.getRuntime().totalMemory()), 14 );

            Log.v(TAG, padRight(CLASS, 60)+", "+
                    sCPU
            );
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String padLeft(String str, int nLen){
        // Prepends blanks to reach nLen, so "42" with nLen 3 gives " 42". A str longer than nLen
        // makes substring throw, and the catch in Log absorbs that.
        String s = str;
        if( BLANK_PADDING.length()>nLen)
            s = BLANK_PADDING.substring(0, nLen-str.length())+str;
        return s;
    }

    private static String padRight(String str, int nLen){
        String s = str;
        if( BLANK_PADDING.length()>nLen)
            s = str + BLANK_PADDING.substring(0, Math.max(0, nLen-str.length()));
        return s;
    }

    private static String AppendComma(long n){
        // Groups by thousands with the default locale's separator, so 1234567 gives 1,234,567 in
        // an English locale.
        DecimalFormat formatter = new DecimalFormat("###,###");
        return formatter.format(n);
    }

    private static String convertSizeToByteString(long
                                                          size) {
        String rtnStr;

        int adjuster = 1024;
        String symbol = "B";

        // Divides by 1024 at most three times with integer truncation. For example, 5,000,000
        // gives 4882 KB, then 4MB.
        if(size >= adjuster) {
            size /= adjuster;
            symbol = "KB";

            if(size >= adjuster) {
                size /= adjuster;
                symbol = "MB";

                if(size >= adjuster) {
                    size /= adjuster;
                    symbol = "GB";
                }
            }
        }

        rtnStr = (int) size+symbol;

        return rtnStr;
    }
}
