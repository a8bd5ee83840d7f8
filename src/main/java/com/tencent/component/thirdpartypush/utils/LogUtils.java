/*
 * The push component's logging. Each method passes its level, tag, message and an optional
 * throwable to Global's listener, which decides what happens to the line.
 */
package com.tencent.component.thirdpartypush.utils;

import com.tencent.component.thirdpartypush.Global;

/**
 * The push component's log lines, handed to Global's listener.
 */
public class LogUtils {
    public static void i(String tag, String msg) {
        Global.getGlobalListener().onPrintLog(Global.LOG_INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Global.getGlobalListener().onPrintLog(Global.LOG_ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Global.getGlobalListener().onPrintLog(Global.LOG_ERROR, tag, msg, t);
    }
}
