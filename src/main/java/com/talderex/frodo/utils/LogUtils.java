/*
 * Forwards log calls to android.util.Log only while the static DEBUG flag is on, and otherwise
 * every method does nothing. DEBUG starts false, so nothing is logged until setDebug(true) is
 * called. Overloads without a tag use "LogUtils".
 */
package com.talderex.frodo.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";
    private static boolean DEBUG;

    public static void setDebug(boolean enable) {
        DEBUG = enable;
    }

    public static boolean getDebug() {
        return DEBUG;
    }

    public static void d(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void v(String message) {
        if (DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void v(String tag, String message) {
        if (DEBUG) {
            Log.v(tag, message);
        }
    }

    public static void i(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void i(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }

    public static void e(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void e(String message, Exception e) {
        if (DEBUG) {
            Log.e(TAG, message, e);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (DEBUG) {
            Log.e(tag, message, e);
        }
    }

    /**
     * Logs only the throwable's message, not its stack trace.
     */
    public static void e(Throwable e) {
        if (DEBUG) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns "" when debugging is off, so callers get no trace text in that mode.
     */
    public static String getStackTraceString(Throwable t) {
        if (DEBUG) {
            return Log.getStackTraceString(t);
        }
        return "";
    }
}
