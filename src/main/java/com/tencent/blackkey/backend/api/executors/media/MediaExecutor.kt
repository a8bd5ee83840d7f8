package com.tencent.blackkey.backend.api.executors.media

import android.os.SystemClock

/**
 * The media side of the API: how often a song change by gesture may be made.
 */
object MediaExecutor {
    private var lastSeekTime = 0L

    /**
     * True when no change was allowed in the last intervalMs milliseconds; a true answer counts as
     * a change made now.
     */
    @JvmStatic
    @Synchronized
    fun isSeekAllowed(intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastSeekTime != 0L && now - lastSeekTime < intervalMs) {
            return false
        }
        lastSeekTime = now
        return true
    }
}
