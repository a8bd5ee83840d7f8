// Stand-in for the log of the pay SDK (the chat app's pay plug-in SDK is not served): lines go to logcat.
package com.lordaren.pay

import android.util.Log

object PayLog {
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
