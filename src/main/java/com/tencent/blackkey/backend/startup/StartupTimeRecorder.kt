/*
 * Keeps named offsets from one start time in insertion order; start resets both, mark records the
 * current offset, and marks returns a copy.
 */
package com.tencent.blackkey.backend.startup

/**
 * Named points of the process start, in milliseconds after start(time).
 */
object StartupTimeRecorder {
    private var startTime = 0L
    private val marks = LinkedHashMap<String, Long>()

    @JvmStatic
    @Synchronized
    fun start(time: Long) {
        startTime = time
        marks.clear()
    }

    @JvmStatic
    @Synchronized
    fun mark(name: String) {
        // The offset only makes sense if start got a System.currentTimeMillis value; marking a
        // name again overwrites its value but keeps its first position.
        marks[name] = System.currentTimeMillis() - startTime
    }

    @JvmStatic
    @Synchronized
    fun marks(): Map<String, Long> = LinkedHashMap(marks)
}
