/*
 * Stores one boolean under the key "AutoPlayChecker" in the app's shared preferences, reads it as
 * false when it was never written, and logs every read and write.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;

/**
 * 在 SharedPreferences 中保存播放是否处于暂停状态
 */

public class AutoPlayChecker {
    private static String TAG = "AutoPlayChecker";
    private static final String key = "AutoPlayChecker";

    public static boolean isPaused() {
        boolean result = SharedPreferenceUtils.getBoolean(FMApp.getFMApp().getApplicationContext(), key, false);
        LogUtils.d(TAG, "isPaused()" + ":" + result);
        return result;
    }

    public static void setPaused(boolean isPaused) {
        LogUtils.d(TAG, "setPaused():" + isPaused);
        SharedPreferenceUtils.putBoolean(FMApp.getFMApp().getApplicationContext(), key, isPaused);
    }
}
