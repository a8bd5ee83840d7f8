/*
 * Each call opens the file in append mode, writes one timestamped line and any stack trace, and
 * closes it; log is synchronized, so lines written through one adapter don't interleave.
 */
package com.tencent.blackkey.common.adapters.log

import android.util.Log
import lib.log.adapter.LogAdapter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends log lines to one file per process in logDir; debug and verbose lines only in debug
 * builds.
 */
class FileLogAdapter(logDir: File, private val debug: Boolean, processName: String) : LogAdapter {

    /**
     * A ':' in the process name becomes '_', e.g. "app:push" writes to app_push.log.
     */
    private val file = File(logDir, processName.replace(':', '_') + ".log")
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    override fun log(priority: Int, tag: String, msg: String, tr: Throwable?) {
        // Android priorities run from VERBOSE 2 to ASSERT 7, so below INFO drops verbose and debug
        // lines.
        if (!debug && priority < Log.INFO) {
            return
        }
        file.parentFile?.mkdirs()
        PrintWriter(FileWriter(file, true)).use { out ->
            out.println("${format.format(Date())} ${LEVELS.getOrElse(priority) { '?' }}/$tag: $msg")
            tr?.printStackTrace(out)
        }
    }

    companion object {
        /**
         * Indexed by priority: 4 gives 'I', 6 gives 'E'; an index outside the string gives '?'.
         */
        private const val LEVELS = "??VDIWEA"
    }
}
