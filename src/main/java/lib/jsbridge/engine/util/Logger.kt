package lib.jsbridge.engine.util

import android.util.Log

/**
 * Logger of the JS bridge engine. Lines go to logcat; [enabled] false silences all but errors.
 * Callers use both the long names (info, debug, ...) and the short ones (i, d, ...).
 */
object Logger {

    @JvmStatic
    var enabled = true

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) = debug(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String) = warn(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = error(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun iWithThrowable(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.i(tag, msg, tr)
    }
}
