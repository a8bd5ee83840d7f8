package com.talderex.radio.util;

import android.util.Log;

/**
 * Debug log of the older screens; quiet unless DEBUG is on (the "DBLOG" meta-data of the
 * manifest turns it on at start).
 */
public class DBLog {

    public static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
