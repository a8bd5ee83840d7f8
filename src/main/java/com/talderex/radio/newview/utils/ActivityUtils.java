/*
 * Reports whether the top activity of the most recent running task has exactly the given class
 * name. It uses `getRunningTasks(1)`, and a missing or empty task list yields false.
 */
package com.talderex.radio.newview.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.talderex.radio.FMApp;

import java.util.List;

public class ActivityUtils {
    public static boolean isTopActivity(String classString) {
        ActivityManager activityManager = (ActivityManager) FMApp.getFMApp().getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // On recent Android versions this may return only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        String className = null;
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            className = runningTaskInfo.get(0).topActivity.getClassName();
        }
        if (className == null) {
            return false;
        }
        return className.equals(classString);
    }
}
