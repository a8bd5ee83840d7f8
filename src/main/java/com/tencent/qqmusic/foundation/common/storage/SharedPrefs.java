/*
 * getInstance keeps one SharedPrefs per name in a static map. Each instance opens its
 * SharedPreferences through BaseContext on the first get or put, and then keeps it. Writes use
 * apply, so they return before the value reaches disk.
 */
package com.tencent.qqmusic.foundation.common.storage;

import android.content.SharedPreferences;

import com.tencent.blackkey.common.frameworks.runtime.BaseContext;

import java.util.HashMap;
import java.util.Map;

/**
 * One named preferences file of the app, opened on its first read or write (the app's context
 * exists by then). One instance per name.
 */
public final class SharedPrefs {
    private static final Map<String, SharedPrefs> instances = new HashMap<>();

    private final String name;
    private final int mode;
    private SharedPreferences preferences;

    private SharedPrefs(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    /**
     * The mode of the first call for a name is the one used; a later call with another mode gets
     * the same instance and its first mode.
     */
    public static synchronized SharedPrefs getInstance(String name, int mode) {
        SharedPrefs prefs = instances.get(name);
        if (prefs == null) {
            prefs = new SharedPrefs(name, mode);
            instances.put(name, prefs);
        }
        return prefs;
    }

    /**
     * synchronized so that two threads using a new instance at the same time do not both open and
     * assign the preferences.
     */
    private synchronized SharedPreferences preferences() {
        if (preferences == null) {
            preferences = BaseContext.getInstance().getSharedPreferences(name, mode);
        }
        return preferences;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a read right after this sees the new
        // value, while the disk write happens later.
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
