/*
 * Wraps the default SharedPreferences for the given context and declares the key strings stored in
 * it. Each typed put method writes one value through a fresh editor and commits it at once,
 * returning commit's success flag. Each get method reads straight from the same store and falls
 * back to the caller's default. clean() removes every key in one commit.
 */
package com.talderex.radio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FMSharedPreferences {

    /**
     * The store from PreferenceManager for this context; every read and write in this class goes
     * through it.
     */
    private SharedPreferences sp;

    public FMSharedPreferences(Context context) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return this.sp;
    }

    public static final String DEFAULT_USER = "";
    public static final String HEADSET_FLAG = "head_plug_flag";
    public static final String KEYCODE_FLAG = "keycode_flag";
    public static final String HOME_KEY = "home_down";
    public static final String LAST_CHANNEL = "last_channel";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String LAST_USER = "last_user";
    public static final String ACK_ACCEPTED = "ack_accepted";
    public static final String NEW_USER_GUIDANCE = "new_user_guidance";
    public static final String PREFS_NAME = "douban_radio_setting";
    public static final String HEART_TIP_SHOW = "heart_tip_shown";
    public static final String PAUSE_TIP_SHOW = "pause_tip_shown";
    public static final String CHANNEL_LAST_CHECK = "channel_last_check";
    public static final String IS_FIRST_RUNNING = "first_running_fm";
    public static final String SHARE_TIP = "share_tip";
    public static final String CAN_SHARE_TO_DOUBAN = "can_share_to_douban";
    public static final String COVER_HISTORY_INDEX = "coverd_index";
    public static final String WIDGET_LOADING = "load_from_widget";
    public static final String CLEARED_SONGS = "cleared_songids";
    /**
     * Unlike the other constants, this is an array of four key strings rather than a single key.
     */
    public static final String[] SHARE_TOS = { "sharetodouban", "sharetosina", "sharetorenren", "sharetotencent" };
    public static final String OFFLINE_SWITCH_CHANNEL = "offline_switch_channel";
    public static final String ABOUT_IGNORE = "about_ignore";
    public static final String THROUGHPUT_IGNORE = "throughput_ignore";

    public static final String KEY_LARGE_WIDGET_ENABLED = "large_widget_enabled";
    public static final String KEY_SMALL_WIDGET_ENABLED = "small_widget_enabled";
    public static final String KEY_LOCK_WIDGET_ENABLED = "lock_widget_enabled";

    // 清空所有数据
    public void clean() {
        SharedPreferences.Editor editor = this.sp.edit();
        // Both steps are needed: clear() only marks the editor, and storage is not changed until
        // commit() writes it.
        editor.clear();
        editor.commit();
    }

    public boolean putInt(String key, int value) {
        // commit() writes synchronously on the calling thread and returns false if the write
        // fails; each put opens its own editor, so several puts mean several separate writes.
        return this.sp.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        // Returns defaultValue when the key is absent; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return this.sp.getInt(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return this.sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return this.sp.getString(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return this.sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.sp.getBoolean(key, defaultValue);
    }

    public boolean putLong(String key, long value) {
        return this.sp.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return this.sp.getLong(key, defaultValue);
    }

}
