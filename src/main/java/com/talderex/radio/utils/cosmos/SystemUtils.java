package com.talderex.radio.utils.cosmos;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.FMApp;

import java.util.List;

public class SystemUtils {
    /**
     * Only the most recent task is checked. An empty task list or an empty top class name gives
     * false.
     */
    public static boolean isTopActivity(String className){
        ActivityManager manager = (ActivityManager) FMApp.getFMApp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        if(runningTaskInfo.isEmpty()){
            return false;
        }
        ActivityManager.RunningTaskInfo cinfo = runningTaskInfo.get(0);
        if(TextUtils.isEmpty(cinfo.topActivity.getClassName())){
            return false;
        } else if(cinfo.topActivity.getClassName().equals(className)){
            return true;
        }

        return false;
    }
}
