/*
 * Reads task information from ActivityManager and writes it to the verbose log when the debug flag
 * D is set. One method logs the top activity and the counts of the first running task. The other
 * walks the recent tasks, skips the home screen, resolves each task's activity and logs its label.
 */
package com.welvador.common.debug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class InnTaskLog {
    private static final String TAG = "inno";
    private static String CLASS="InnTaskLog";
    private static boolean D = false;

    @SuppressLint("NewApi")
    public static void ActivityListLogWrite(Context context) {
        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 현재 사용자에게 표시되고 있는 액티비티 목록을 얻습니다.
        List<RunningTaskInfo> infos = aManager.getRunningTasks(7);

        Iterator<RunningTaskInfo> iter = infos.iterator();

        // Assumes the list is non-empty, since next on an empty iterator throws.
        RunningTaskInfo info = iter.next();

        if(D==true){
            Log.v(TAG, CLASS+", ActivityListLogWrite : "+
                    info.topActivity.getClassName()

                    +", numActivities:"+info.numActivities
                    +", numRunning:"+info.numRunning
                    +", "
                    +", description:"+info.description
            );
        }

        for(int i =0;i<info.numRunning;i++){
        }

    }

    @SuppressWarnings("deprecation")
    public static void TaskListLogWrite(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        final ActivityManager am= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Fetches up to 100 recent tasks, leaving out those the flag marks unavailable.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(100, ActivityManager.RECENT_IGNORE_UNAVAILABLE  );

        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolves the activity that handles the home intent, so the loop can recognise and skip
        // it. This is null when nothing resolves.
        ActivityInfo homeInfo = homeIntent.resolveActivityInfo(pm, 0);

        for (int i = 0, c = recentTasks.size(); i < c; i ++)
        {
            ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            // Works on a copy of the base intent. When origActivity is set, it replaces the
            // component before the home comparison.
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null)
                intent.setComponent(recentInfo.origActivity);

            // Skip the current home activity.
            if (homeInfo != null && homeInfo.packageName.equals(intent.getComponent().getPackageName()) && homeInfo.name.equals(intent.getComponent().getClassName()) )
                continue;

            // Clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and sets FLAG_ACTIVITY_NEW_TASK, leaving
            // every other flag as it was.
            intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null)
            {
                final ActivityInfo activityInfo = resolveInfo.activityInfo;
                // The label is loaded from the resolved activity's info through the package
                // manager. An empty label is not logged.
                final String title = activityInfo.loadLabel(pm).toString();

                if (title != null && title.length() > 0)
                {
                    if(D==true){
                        Log.v(TAG, CLASS+", TaskListLogWrite : "+
                                title
                        );
                    }
                }
            }
        }
    }





}
