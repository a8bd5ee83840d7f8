package com.talderex.radio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The "rate this app" prompt: it is offered until the user has answered it once, and the red
 * hearts given meanwhile are counted to pick the moment.
 */
public class RateUtils {

    private static final String PREFS_NAME = "rate";
    private static final String KEY_DIALOG_SHOWED = "rate_dialog_showed";
    private static final String KEY_RED_HEART_COUNT = "red_heart_count";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean needShowDialog(Context context) {
        return !prefs(context).getBoolean(KEY_DIALOG_SHOWED, false);
    }

    public static void setRateDialogHasShowed(Activity activity) {
        prefs(activity).edit().putBoolean(KEY_DIALOG_SHOWED, true).apply();
    }

    /**
     * Opens this app's page in the installed app store; without a store nothing opens.
     */
    public static void rate(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("RateUtils", "no app store: " + e.getMessage());
        }
    }

    public static int getRedHeartCount(Context context) {
        return prefs(context).getInt(KEY_RED_HEART_COUNT, 0);
    }

    public static void updateRedHeartCount(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_RED_HEART_COUNT, prefs.getInt(KEY_RED_HEART_COUNT, 0) + 1).apply();
    }
}
