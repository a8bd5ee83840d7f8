/*
 * Every named method below only picks a priority and passes its arguments to the one general log
 * method. That method builds the text, writes it to logcat and then hands it to each adapter in
 * the shared static list. The list is empty until onCreate fills it, so lines logged before that
 * reach logcat only. writeLogs asks every adapter in the list to flush.
 */
package com.tencent.blackkey.component.logger

import android.content.Context
import android.util.Log
import com.tencent.tme.platform.inject.contracts.inject
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import lib.log.adapter.LogAdapter
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger. Lines go to logcat, and once the container has loaded this class also to the
 * adapters of every ILogAdapterInject (log folder: files/log). A message with arguments is a
 * String.format pattern.
 */
class L : ILifecycleAwareAndroid {

    /**
     * Each injected ILogAdapterInject is given the same folder. A second call appends another set
     * of adapters rather than replacing the first.
     */
    override fun onCreate(context: Context) {
        val logDir = File(context.filesDir, "log")
        adapters.addAll(context.inject<ILogAdapterInject>().flatMap { it.createLogAdapters(context, logDir) })
        // This line goes through log, so the adapters just added already receive it.
        info(TAG, "[onCreate] ${adapters.size} log adapters in $logDir")
    }

    companion object {
        private const val TAG = "L"
        /**
         * Copy-on-write lets log iterate from any thread while onCreate adds adapters; each
         * forEach walks a snapshot of the list.
         */
        private val adapters = CopyOnWriteArrayList<LogAdapter>()

        @JvmStatic
        fun log(priority: Int, tag: String, tr: Throwable?, msg: String, vararg args: Any?) {
            // A message is formatted only when args are given, so with no args "rate %d%%" stays
            // as written, while with args 5 it becomes "rate 5%". A pattern that fails, such as
            // "x=%d" with "a", falls back to "x=%d a".
            val text = if (args.isEmpty()) msg else try {
                String.format(msg, *args)
            } catch (e: Exception) {
                msg + " " + args.joinToString()
            }
            // Logcat gets the stack trace appended to the text, while the adapters get the text
            // and the throwable separately.
            Log.println(priority, tag, if (tr == null) text else text + "\n" + Log.getStackTraceString(tr))
            adapters.forEach { it.log(priority, tag, text, tr) }
        }

        @JvmStatic
        fun log(tag: String, msg: String, vararg args: Any?) = log(Log.INFO, tag, null, msg, *args)

        @JvmStatic
        fun writeLogs() = adapters.forEach { it.flush() }

        @JvmStatic
        fun verbose(tag: String, msg: String, vararg args: Any?) = log(Log.VERBOSE, tag, null, msg, *args)

        /**
         * A call whose third argument is a Throwable resolves here rather than to the vararg
         * overload, so its message is never run through String.format.
         */
        @JvmStatic
        fun verbose(tag: String, msg: String, tr: Throwable?) = log(Log.VERBOSE, tag, tr, msg)

        @JvmStatic
        fun debug(tag: String, msg: String, vararg args: Any?) = log(Log.DEBUG, tag, null, msg, *args)

        @JvmStatic
        fun debug(tag: String, msg: String, tr: Throwable?) = log(Log.DEBUG, tag, tr, msg)

        /**
         * The one-letter names log at the same priority as their long counterparts.
         */
        @JvmStatic
        fun d(tag: String, msg: String, vararg args: Any?) = log(Log.DEBUG, tag, null, msg, *args)

        @JvmStatic
        fun info(tag: String, msg: String, vararg args: Any?) = log(Log.INFO, tag, null, msg, *args)

        @JvmStatic
        fun info(tag: String, msg: String, tr: Throwable?) = log(Log.INFO, tag, tr, msg)

        @JvmStatic
        fun i(tag: String, msg: String, vararg args: Any?) = log(Log.INFO, tag, null, msg, *args)

        @JvmStatic
        fun warn(tag: String, msg: String, vararg args: Any?) = log(Log.WARN, tag, null, msg, *args)

        @JvmStatic
        fun warn(tag: String, msg: String, tr: Throwable?) = log(Log.WARN, tag, tr, msg)

        @JvmStatic
        fun warn(tag: String, tr: Throwable?, msg: String, vararg args: Any?) = log(Log.WARN, tag, tr, msg, *args)

        @JvmStatic
        fun w(tag: String, msg: String, vararg args: Any?) = log(Log.WARN, tag, null, msg, *args)

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable?) = log(Log.WARN, tag, tr, msg)

        @JvmStatic
        fun error(tag: String, msg: String, vararg args: Any?) = log(Log.ERROR, tag, null, msg, *args)

        @JvmStatic
        fun error(tag: String, msg: String, tr: Throwable?) = log(Log.ERROR, tag, tr, msg)

        @JvmStatic
        fun error(tag: String, tr: Throwable?, msg: String, vararg args: Any?) = log(Log.ERROR, tag, tr, msg, *args)

        @JvmStatic
        fun errorFormat(tag: String, tr: Throwable?, msg: String, vararg args: Any?) = log(Log.ERROR, tag, tr, msg, *args)

        @JvmStatic
        fun e(tag: String, msg: String, vararg args: Any?) = log(Log.ERROR, tag, null, msg, *args)

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable?) = log(Log.ERROR, tag, tr, msg)

        @JvmStatic
        fun e(tag: String, tr: Throwable?, msg: String, vararg args: Any?) = log(Log.ERROR, tag, tr, msg, *args)

        /**
         * The message is tr.toString(): the exception's class name and its message.
         */
        @JvmStatic
        fun e(tag: String, tr: Throwable) = log(Log.ERROR, tag, tr, tr.toString())

        @JvmStatic
        fun exception(tag: String, msg: String, tr: Throwable?) = log(Log.ERROR, tag, tr, msg)

        @JvmStatic
        fun exception(tag: String, tr: Throwable?, msg: String, vararg args: Any?) = log(Log.ERROR, tag, tr, msg, *args)

        @JvmStatic
        fun logException(tag: String, tr: Throwable) = log(Log.ERROR, tag, tr, tr.toString())

        @JvmStatic
        fun fail(tag: String, msg: String, tr: Throwable?) = log(Log.ERROR, tag, tr, msg)
    }
}
