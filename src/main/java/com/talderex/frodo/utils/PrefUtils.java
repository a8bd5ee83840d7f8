/*
 * Reads and writes long and boolean values in one private preferences file, which prefs opens
 * again on each call. Writes use apply, so they update the in-memory copy at once and reach disk
 * later without blocking the caller.
 */
package com.talderex.frodo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and times of the frodo helpers, in their own preferences file.
 */
public class PrefUtils {

    private static final String PREFS_NAME = "frodo_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLongData(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * A read made right after this call already sees the new value, because apply updates the
     * in-memory copy before it writes to disk.
     */
    public static void saveLongData(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolData(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBoolData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
