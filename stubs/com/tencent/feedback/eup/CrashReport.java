// Stand-in for the crash reporting SDK (com.tencent.feedback, not published; a reporting service is
// not rebuilt): it keeps the identity it is given and writes each reported exception, with the
// listener's extra message, to logcat. Once initialised it catches uncaught exceptions: it calls the
// listener with the crash, then hands the crash on to the handler that was there before. Nothing is
// uploaded.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static final String TAG = "CrashReport";
    private static CrashHandleListener listener;
    private static String userId = "";
    private static String productVersion = "";
    private static String deviceId = "";
    private static String deviceModel = "";
    private static String appChannel = "";
    private static boolean logAble;
    private static boolean catching;
    /** The crash type given for an uncaught Java exception (the only kind caught on the JVM). */
    private static final int JAVA_CRASH = 0;

    private CrashReport() {
    }

    /** Settings of the reporting; this stand-in keeps none of them. */
    public static class UserStrategy {
        public UserStrategy(Context context) {
        }
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized void setProductVersion(Context context, String version) {
        productVersion = version;
    }

    public static synchronized void setDeviceId(Context context, String id) {
        deviceId = id;
    }

    public static synchronized void setDeviceModel(Context context, String model) {
        deviceModel = model;
    }

    public static synchronized void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }

    public static synchronized void setLogAble(boolean log, boolean logAll) {
        logAble = log;
    }

    public static synchronized void initCrashReport(Context context, CrashHandleListener crashListener, Object upload,
                                                    boolean isUploadProcess, UserStrategy strategy) {
        listener = crashListener;
        if (!catching) {
            catching = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    handleCrash(throwable);
                } finally {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    /** The listener's calls for one crash, in the SDK's order: start, extra message, saving, end. */
    private static void handleCrash(Throwable throwable) {
        CrashHandleListener l;
        String user;
        String version;
        synchronized (CrashReport.class) {
            l = listener;
            user = userId;
            version = productVersion;
        }
        String message = String.valueOf(throwable);
        String stack = Log.getStackTraceString(throwable);
        long time = System.currentTimeMillis();
        l.onCrashHandleStart(true);
        String extra = l.getCrashExtraMessage(false, throwable.getClass().getName(), throwable.getMessage(), stack, 0, time);
        l.onCrashSaving(true, message, stack, extra, JAVA_CRASH, time, "", user, version, "");
        l.onCrashHandleEnd(true);
    }

    public static void initNativeCrashReport(Context context, String dir, boolean enable) {
    }

    /** A native crash cannot be raised on the JVM; it is logged instead. */
    public static void testNativeCrash() {
        Log.w(TAG, "testNativeCrash: no native crash handler in this build");
    }

    public static boolean handleCatchException(Thread thread, Throwable throwable, String msg, byte[] extra) {
        CrashHandleListener l;
        String who;
        synchronized (CrashReport.class) {
            l = listener;
            who = "user=" + userId + " version=" + productVersion + " device=" + deviceId + "/" + deviceModel + " " + appChannel;
        }
        String extraMessage = l == null ? "" : l.getCrashExtraMessage(false, throwable.getClass().getName(), msg, Log.getStackTraceString(throwable), 0, System.currentTimeMillis());
        Log.e(TAG, "[" + thread.getName() + "] " + msg + " (" + who + ")\n" + extraMessage, throwable);
        return true;
    }
}
