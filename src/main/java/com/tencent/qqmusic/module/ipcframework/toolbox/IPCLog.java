package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.util.Log;

/**
 * Log of the IPC framework. Messages are String.format patterns; they go to android.util.Log.
 */
public final class IPCLog {

    private IPCLog() {
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        return String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
