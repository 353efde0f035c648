/*
 * Activity base that keeps the screen bright after each resume. onResume acquires a bright-screen
 * wake lock and schedules one KeepBrightTask after getKeepBrightTime milliseconds, while pause and
 * destroy cancel the timer and release the lock. The helpers are synchronized and log exceptions
 * through ExceptionLogger instead of throwing.
 */
package com.welvador.abookalib.ui;

import android.os.PowerManager;

import com.welvador.abookalib.log.ExceptionLogger;

import java.util.Timer;
import java.util.TimerTask;

public abstract class InnKeepBright_Activity extends InnBase_Activity
{
    private static String debugTag = "InnKeepBright_Activity";
    private static boolean debugEnabled = false;
    
    private PowerManager.WakeLock wakeLock = null;
    private Timer brightTimer = null;
    
    /**
     * Delay in milliseconds; a negative value makes Timer.schedule throw, which createTimer logs.
     */
    protected abstract long getKeepBrightTime();
    
    private synchronized void createTimer()
    {
        try
        {
            logDebug(" (InnKeepBright_Activity) CreateTimer");
            
            // Skipped while a timer exists, so a second resume without a pause adds no timer or
            // lock.
            if(brightTimer == null)
            {
                createWakeLock();
                
                TimerTask keepBrightTask = new KeepBrightTask(this);
                // Named after the activity class; it runs a non-daemon thread that the cancel in
                // removeTimer ends.
                brightTimer = new Timer(this.getLocalClassName());
                brightTimer.schedule(keepBrightTask, this.getKeepBrightTime());
            }
        }
        catch(Exception ex)
        {
            ExceptionLogger.logException(ex);
        }
    }
    
    private synchronized void removeTimer()
    {
        try
        {
            logDebug(" (InnKeepBright_Activity) RemoveTimer");
            if(brightTimer != null)
            {
                brightTimer.cancel();
                // A cancelled Timer cannot be reused, so the field is cleared for createTimer to
                // build a new one.
                brightTimer = null;
            }
        }
        catch(Exception ex)
        {
            ExceptionLogger.logException(ex);
        }
    }
    
    private synchronized void createWakeLock() 
    {
        try
        {
            logDebug(" (InnKeepBright_Activity) CreateWakeLock");
            // An existing lock is released first, so at most one is held.
            if (wakeLock != null) {
                removeWakeLock();
            }
            PowerManager powerManager = (PowerManager)this.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getLocalClassName());
         
            // 사용자가 화면 켠 상태 유지
            wakeLock.acquire();
        }
        catch(Exception ex)
        {
            ExceptionLogger.logException(ex);
        }
        
    }
    
    synchronized void removeWakeLock() 
    {
        try
        {
            logDebug(" (InnKeepBright_Activity) RemoveWakeLock");
            
            // Tolerates repeated calls: the null check and the clearing make a second call a
            // no-op.
            if (wakeLock != null) {
                logDebug(" (InnKeepBright_Activity) RemoveWakeLock release");
                wakeLock.release();
                wakeLock = null;
            }
        }
        catch(Exception ex)
        {
            ExceptionLogger.logException(ex);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeTimer();
        removeWakeLock();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        removeTimer();
        removeWakeLock();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        createTimer();
    }
}
