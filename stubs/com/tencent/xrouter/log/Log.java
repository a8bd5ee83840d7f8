// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter.log;

/** XRouter's logger: writes to logcat. */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
