/*
 * Wraps the app's default SharedPreferences file. The typed put/get methods take any Context and
 * go through prefs(). The list and map setters turn values into JSON strings with putString, and
 * their getters read them back through fromJson, which turns a missing, empty or unreadable entry
 * into null. All writes use apply(), so they return before the disk write finishes, while a read
 * right after already sees the new value.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.talderex.frodo.utils.AppContext;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's default SharedPreferences. The list and map methods keep their values as Gson JSON
 * strings in the same file and reach it through the Application held by AppContext.
 */
public class SharedPreferenceUtils {

    /**
     * One shared Gson serves every call; a Gson instance holds no per-call state.
     */
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        // Any Context resolves to the application context, so every caller reaches the same
        // default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void putString(Context context, String key, String value) {
        // Writes to disk in the background; the in-memory value changes at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static <T> void setDataList(String key, List<T> list) {
        // A null list is stored as a null string, which removes the key, so getDataList then
        // returns null.
        putString(AppContext.getInstance(), key, list == null ? null : GSON.toJson(list));
    }

    /**
     * The list saved under key, read back as type; null when nothing is saved.
     */
    public static List<?> getDataList(String key, Type type) {
        // type must describe the stored JSON, for example new
        // TypeToken<List<String>>(){}.getType(), because Gson cannot recover the element type at
        // run time.
        return fromJson(key, type);
    }

    /**
     * The linked list saved under key; an empty one when nothing is saved (its reader adds to it).
     */
    public static LinkedList<?> getDataLinkedList(String key, Type type) {
        LinkedList<?> list = fromJson(key, type);
        // The empty list is new on each call and not saved; changes to it persist only once passed
        // to setDataList.
        return list != null ? list : new LinkedList<>();
    }

    public static void setDataMap(String key, HashMap<String, Integer> map) {
        putString(AppContext.getInstance(), key, map == null ? null : GSON.toJson(map));
    }

    public static HashMap<String, Integer> getDataMap(String key, Type type) {
        // Null when nothing is saved or the JSON cannot be read, so callers must check before use.
        return fromJson(key, type);
    }

    private static <T> T fromJson(String key, Type type) {
        String json = getString(AppContext.getInstance(), key, null);
        // An empty string is treated the same as a missing key.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtils.e("SharedPreferenceUtils", "bad json under " + key, e);
            return null;
        }
    }
}
