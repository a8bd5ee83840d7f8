/*
 * Wraps android.util.Log behind one process-wide switch set through writeLogs.
 */
package com.talderex.ad.utils;

import android.util.Log;

/**
 * The SDK's log. Debug and warning lines are written only after writeLogs(true) (AdConfig passes its flag);
 * errors always. d formats its message with String.format when arguments are given.
 */
public class L {

    /**
     * volatile so a switch made on one thread is seen by logging calls on others.
     */
    private static volatile boolean sWriteLogs;

    public static void writeLogs(boolean writeLogs) {
        sWriteLogs = writeLogs;
    }

    public static void d(String tag, String message, Object... args) {
        if (sWriteLogs) {
            Log.d(tag, format(message, args));
        }
    }

    public static void w(String tag, String message, Object... args) {
        if (sWriteLogs) {
            Log.w(tag, format(message, args));
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, Throwable throwable) {
        // A null throwable logs the text null; one with no message logs null too, via
        // String.valueOf.
        Log.e(tag, throwable == null ? "null" : String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String tag, Throwable throwable, String message) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * With no arguments the message is returned as is, so a literal percent sign doesn't break it.
     * With arguments, a format that doesn't match them makes String.format throw. Example: ("got
     * %d ads", 3) gives got 3 ads.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(message, args);
    }
}
