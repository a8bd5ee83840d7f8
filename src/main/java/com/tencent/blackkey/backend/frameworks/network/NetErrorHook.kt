/*
 * Transport failures passed to onNetError go to every listener, called on the reporting thread;
 * other errors reach no one.
 */
package com.tencent.blackkey.backend.frameworks.network

import android.util.Log
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where failed requests report their error: listeners hear of the failures of the transport
 * ([NetworkError], or a [CgiResponse] with a network code).
 */
object NetErrorHook {
    private const val TAG = "NetErrorHook"

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being called.
     */
    private val listeners = CopyOnWriteArrayList<(Throwable) -> Unit>()

    @JvmStatic
    fun addListener(listener: (Throwable) -> Unit) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: (Throwable) -> Unit) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun onNetError(e: Throwable) {
        var original: Throwable = e
        // Walks the cause chain to the first NetworkError or CgiResponse, else to the root cause;
        // e.g. a wrapper around a NetworkError yields that NetworkError.
        while (original.cause != null && original !is NetworkError && original !is CgiResponse) {
            original = original.cause!!
        }
        val isNetwork = original is NetworkError ||
                (original is CgiResponse && NetworkCodes.isNetworkError(original.code ?: 0))
        if (!isNetwork) {
            return
        }
        Log.w(TAG, "[onNetError] $original")
        listeners.forEach { it(original) }
    }
}
