/*
 * Measures app start-up. recordAppLaunch stores the current time, and the first call to
 * recordFirstActivityVisible logs the elapsed milliseconds and reports them as an "AppLaunchTime"
 * event: a first screen shown 850 ms after launch reports "850". hasRecorded makes later calls do
 * nothing, so the instance reports only one value.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;

public class AppLaunchTimeUtil {
    private static AppLaunchTimeUtil appLaunchTimeUtil = null;

    private long appLaunchTime;
    private String TAG = getClass().getName();

    private AppLaunchTimeUtil() {
    }


    public static AppLaunchTimeUtil getInstance() {
        if (appLaunchTimeUtil == null) {
            appLaunchTimeUtil = new AppLaunchTimeUtil();
        }
        return appLaunchTimeUtil;
    }

    private boolean hasRecorded = false;

    /**
     * Must run before recordFirstActivityVisible; otherwise appLaunchTime is still 0 and the
     * reported value is the full epoch time in milliseconds.
     */
    public void recordAppLaunch() {
        appLaunchTime = System.currentTimeMillis();
    }


    public void recordFirstActivityVisible() {
        if (!hasRecorded) {
            String time = String.valueOf(System.currentTimeMillis() - appLaunchTime);
            LogUtils.d(TAG, "recordFirstActivityVisible()" + "->time:" + time);
            StaticsUtils.recordEvent(FMApp.getFMApp(), "AppLaunchTime", time);
            hasRecorded = true;
        }
    }
}
