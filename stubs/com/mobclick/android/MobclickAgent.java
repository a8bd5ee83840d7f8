// Stand-in for MobclickAgent of the old Mobclick (Umeng) analytics SDK, which no reachable
// registry serves. Page sessions are handed on to the Umeng stand-in; events, errors and update
// checks are written to logcat instead of being sent.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        com.umeng.analytics.MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        com.umeng.analytics.MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.d(TAG, "event " + event + " " + label);
    }

    /** Reports of uncaught errors are not sent. */
    public static void onError(Context context) {
        Log.d(TAG, "error reporting on for " + context.getClass().getName());
    }

    /** There is no update server: no update is offered. */
    public static void update(Context context) {
        Log.d(TAG, "no update for " + context.getPackageName());
    }
}
