/*
 * Wraps Android's Log behind one process-wide switch: while disabled, the default, every call
 * skips logging and returns 0; while enabled, each call forwards to the matching Log method and
 * returns its result.
 */
package priberix.log;

import android.util.Log;

public class NLog
{
    private static boolean           DEBUG = false;

    public static void enable()
    {
        DEBUG = true;
    }

    public static void disable()
    {
        DEBUG = false;
    }

    public static int v(String tag, String msg)
    {
        return (DEBUG) ? Log.v(tag, msg) : 0;
    }

    public static int w(String tag, String msg)
    {
        return (DEBUG) ? Log.w(tag, msg) : 0;
    }

    public static int d(String tag, String msg)
    {
        return (DEBUG) ? Log.d(tag, msg) : 0;
    }

    public static int e(String tag, String msg)
    {
        return (DEBUG) ? Log.e(tag, msg) : 0;
    }

    public static int e(String tag, Throwable tr)
    {
        // Logs the whole stack trace as the message text.
        return (DEBUG) ? Log.e(tag, Log.getStackTraceString(tr)) : 0;
    }

}
