/*
 * Sends UI events and screen views to analytics. Events go to both MobileStat and the Google
 * Analytics tracker, while pause and resume go to MobileStat and MobclickAgent. The tracker is
 * read from GAUtils on every call, so GAUtils.initializeGa must have run before any tracker-based
 * method.
 */
package com.talderex.radio.util;

import android.content.Context;

import com.talderex.amonsul.MobileStat;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;

import priberix.log.NLog;

public class StatisticsUtils {

    private static final String TAG = StatisticsUtils.class.getSimpleName();

    /**
     * 调用统计的方法，发送一个事件，会记录一次ui点击
     */
    public static void recordEvent(Context context, String msg) {
        MobileStat.onEvent(context, msg);
        Tracker tracker = GAUtils.getGATracker();
        tracker.send(MapBuilder.createEvent("ui_action",            // Event category (required)
                msg,                                                // Event action (required)
                null,                                               // Event label
                null)                                               // Event value
                .build());
        NLog.d(TAG, "recordEvent, ui_action, msg:" + msg);
    }

    /**
     * Sends the same event with a description, which becomes the GA event label and is also passed
     * to MobileStat.
     */
    public static void recordEvent(Context context, String msg, String description) {
        MobileStat.onEvent(context, msg, description);
        Tracker tracker = GAUtils.getGATracker();
        tracker.send(MapBuilder.createEvent("ui_action",            // Event category (required)
                msg,                                                // Event action (required)
                description,                                        // Event label
                null)                                               // Event value
                .build());
        NLog.d(TAG, "recordEvent, ui_action, msg:" + msg + ", description:" + description);
    }

    /**
     * Lifecycle calls go only to MobileStat and MobclickAgent; GA screen tracking goes through
     * recordOnCreate and recordOnStart instead.
     */
    public static void recordOnResume(Context context) {
        MobileStat.onResume(context);
        MobclickAgent.onResume(context);
        NLog.d(TAG, "recordOnResume");
    }

    public static void recordOnPause(Context context) {
        MobileStat.onPause(context);
        MobclickAgent.onPause(context);
        NLog.d(TAG, "recordOnPause");
    }

    /**
     * <pre>
     * 在Activity.onCreate()里面调用，设置页面的screen name
     * </pre>
     */
    public static void recordOnCreate(Context context) {
        // The screen name stays set on the shared tracker. Later hits, including the app view sent
        // by recordOnStart, carry the name from the most recent recordOnCreate.
        Tracker tracker = GAUtils.getGATracker();
        // Set screen name.
        tracker.set("&cd", context.getClass().getSimpleName());

        NLog.d(TAG, "recordOnCreate, set SCREEN_NAME:" + context.getClass().getSimpleName());
    }

    /**
     * <pre>
     * 在Activity.onStart()里面调用，发送一次页面请求
     * </pre>
     */
    public static void recordOnStart(Context context) {
        Tracker tracker = GAUtils.getGATracker();
        tracker.send(MapBuilder.createAppView().build());

        NLog.d(TAG, "recordOnStart, send appview");
    }


}
