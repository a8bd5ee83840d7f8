package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.util.Log;

/**
 * Log of the IPC framework. Messages are String.format patterns; they go to the printer set on IPC, else to android.util.Log.
 */
public final class IPCLog {

    /**
     * Where the framework's log lines go instead of the system log (IPC.setLogPrinter).
     */
    public interface LogPrinter {
        void print(int priority, String tag, String msg, Throwable t);
    }

    private static volatile LogPrinter printer;

    private IPCLog() {
    }

    static void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    private static void print(int priority, String tag, String msg, Throwable t) {
        LogPrinter p = printer;
        if (p != null) {
            p.print(priority, tag, msg, t);
        } else if (t != null) {
            Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(t));
        } else {
            Log.println(priority, tag, msg);
        }
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        return String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void i(String tag, String msg, Object... args) {
        print(Log.INFO, tag, format(msg, args), null);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, format(msg, args), null);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }
}
