/*
 * Static helpers that vibrate the device through the application context's Vibrator service. Each
 * method first reads the stored boolean under "preference_key_vibrate", passing true as the
 * fallback, and returns without touching the vibrator when that value is false. The service is
 * looked up again on every call and nothing is cached, so the helpers can be called from anywhere
 * once the application object exists.
 */
package com.talderex.radio.newview.utils;

import android.app.Service;
import android.os.Vibrator;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.SharedPreferenceUtils;

public class VibrateUtil {

    /**
     * Duration used by vibrateDefault, in milliseconds; it is a short tick for touch feedback.
     */
    public static final long DEFAULT_MILLISECONDS = 30;

    public static void vibrateDefault() {
        if (!getVibrate()) return;
        Vibrator vibrator = (Vibrator) FMApp.getFMApp().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(DEFAULT_MILLISECONDS);
    }
    /**
     * 创建震动
     *
     * @param mileseconds 传入毫秒，手机就会震动相应的毫秒
     */
    public static void vibrate(long mileseconds) {
        if (!getVibrate()) return;
        Vibrator vibrator = (Vibrator) FMApp.getFMApp().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(mileseconds);
    }

    /**
     * 振动模式
     *
     * @param pattern 自定义震动模式
     * @param repeat  从 pattern 的哪个下标开始重复，-1 为不重复
     */
    public static void vibrate(long[] pattern, int repeat) {
        if (!getVibrate()) return;
        Vibrator vibrator = (Vibrator) FMApp.getFMApp().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * 取消震动
     */
    public static void cnacle() {
        // Cancelling goes through the same setting check as starting, so when the setting reads
        // false this call returns before reaching the vibrator.
        if (!getVibrate()) return;
        Vibrator vibrator = (Vibrator) FMApp.getFMApp().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * Single gate shared by every public method here; it is read on each call, so a changed
     * setting takes effect on the next vibration.
     */
    private static boolean getVibrate() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(), "preference_key_vibrate", true);
    }
}
