// Stand-in for the preferences store of the "amonsul" mobile statistics SDK (not published):
// one private SharedPreferences file of its own.
package com.talderex.amonsul;

import android.content.Context;
import android.content.SharedPreferences;

public class StatPrefs {

    private static final String PREFS_NAME = "amonsul_stat";

    private static volatile StatPrefs instance;

    private final SharedPreferences prefs;

    public static StatPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (StatPrefs.class) {
                if (instance == null) {
                    instance = new StatPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private StatPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
