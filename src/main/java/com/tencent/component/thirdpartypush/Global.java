/*
 * Process-wide static state for the push component: the application Context, the logging listener,
 * a broadcast flag, a receiver class name and a cached push action string. init must run before
 * getContext or getPushAction, or getContext throws a RuntimeException. DefaultListener sends log
 * calls to android.util.Log with the tag prefixed by "TPush:".
 */
package com.tencent.component.thirdpartypush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

public class Global {
    /**
     * The levels are distinct powers of two. DefaultListener matches one exact value, so a
     * combined level such as 6 (LOG_DEBUG plus LOG_INFO) is ignored.
     */
    public static final int LOG_VERBOSE = 1;
    public static final int LOG_DEBUG = 2;
    public static final int LOG_INFO = 4;
    public static final int LOG_WARN = 8;
    public static final int LOG_ERROR = 16;

    private static final String TAG = "Global";

    private static Context sContext;
    /**
     * Set to a default so logging works before init, and when init is given a null listener.
     */
    private static GlobalListener sListener = new DefaultListener();

    /**
     * The volatile flags give threads that read them the latest value set.
     */
    private static volatile boolean sNotifyPushByBroadcast = false;

    private static volatile String sReceiverClassName = null;
    /**
     * Cached lazily by getPushAction; unlike the two fields above it, it is not volatile.
     */
    private static String sPushActionString;

    public static Context getContext() {
        if (sContext == null) {
            throw new RuntimeException("Global's Context is NULL, have you call 'Global.init(this)' in your Application ?");
        }
        return sContext;
    }

    public static GlobalListener getGlobalListener() {
        return sListener;
    }

    public static String getPushAction() {
        // Built on the first call from the package name, so "com.example.app" gives
        // "third.party.push.to.com.example.app". Building it calls getContext, which throws if
        // init has not run.
        if (TextUtils.isEmpty(sPushActionString)) {
            sPushActionString = "third.party.push.to." + Global.getContext().getPackageName();
        }
        return sPushActionString;
    }

    public static String getReceiverClassName(){
        return Global.sReceiverClassName;
    }

    public static void init(@NonNull Context context, GlobalListener listener) {
        // Keeps the application Context rather than the one passed in, so an Activity given to
        // init is not held for the life of the process.
        sContext = context.getApplicationContext();
        // A null listener keeps the current one instead of clearing it.
        sListener = listener == null ? sListener : listener;
    }

    public static boolean isNotifyPushByBroadcast() {
        return sNotifyPushByBroadcast;
    }

    public static void setNotifyPushByBroadcast(boolean enabled) {
        Global.sNotifyPushByBroadcast = enabled;
    }

    public static void setReceiverClassName(String className){
        Global.sReceiverClassName = className;
    }

    public static class DefaultListener implements GlobalListener {
        @Override
        public void onPrintLog(int level, String tag, String msg, Throwable t) {
            switch (level) {
                case LOG_VERBOSE:
                    Log.v("TPush:" + tag, msg, t);
                    break;
                case LOG_DEBUG:
                    Log.d("TPush:" + tag, msg, t);
                    break;
                case LOG_INFO:
                    Log.i("TPush:" + tag, msg, t);
                    break;
                case LOG_WARN:
                    Log.w("TPush:" + tag, msg, t);
                    break;
                case LOG_ERROR:
                    Log.e("TPush:" + tag, msg, t);
                    break;
                // Any level not in the five constants is dropped without logging.
                default:
                    break;
            }
        }
    }

    public interface GlobalListener {
        /**
         * print log
         *
         * @param level log level
         * @param tag   log tag
         * @param msg   log content
         * @param t     throwable, may be null
         */
        void onPrintLog(int level, String tag, String msg, Throwable t);
    }
}
