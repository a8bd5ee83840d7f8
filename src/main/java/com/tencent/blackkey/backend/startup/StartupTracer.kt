package com.tencent.blackkey.backend.startup

import com.tencent.blackkey.component.logger.L

/**
 * Named points of one start of the main activity, from its first mark to finish().
 */
object StartupTracer {
    private const val TAG = "StartupTracer"
    private var firstTime = -1L
    private val marks = LinkedHashMap<String, Long>()

    @JvmStatic
    @Synchronized
    fun mark(name: String) {
        val now = System.currentTimeMillis()
        if (firstTime < 0) {
            firstTime = now
        }
        marks[name] = now - firstTime
    }

    /**
     * Logs the marks and starts a new trace.
     */
    @JvmStatic
    @Synchronized
    fun finish() {
        L.info(TAG, "[finish] $marks")
        marks.clear()
        firstTime = -1L
    }
}
