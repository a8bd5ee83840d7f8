package com.lordaren.component.safemode

import android.util.Log

/**
 * The log of the safe mode and hot-patch code. logger is the one in use (logcat by default); an app may put
 * its own in its place.
 */
open class SafeModeLogger {

    open fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    companion object {
        private const val CHANNEL_ID = "safe_mode"

        @JvmField
        var logger: SafeModeLogger = SafeModeLogger()

        fun log(tag: String, message: String) {
            logger.log(tag, message)
        }

        /** The notification channel of the safe mode notification. */
        fun channelId(): String = CHANNEL_ID
    }
}
