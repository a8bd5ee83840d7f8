package com.tencent.blackkey.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs blocks off the caller's thread: on a shared background pool, one after another on a serial
 * thread, or on the main thread (now or after a delay).
 */
object AsyncRunner {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val background: ExecutorService = Executors.newCachedThreadPool(named("AsyncRunner"))

    private val serial: ExecutorService = Executors.newSingleThreadExecutor(named("AsyncRunner-serial"))

    private fun named(prefix: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { r -> Thread(r, "$prefix-${count.incrementAndGet()}").apply { isDaemon = true } }
    }

    @JvmStatic
    fun post(block: () -> Unit) {
        background.execute(block)
    }

    /**
     * Blocks run in the order that they were handed in, never two at once.
     */
    @JvmStatic
    fun runSerial(block: () -> Unit) {
        serial.execute(block)
    }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /**
     * On the main thread after delay milliseconds.
     */
    @JvmStatic
    fun runDelayed(block: () -> Unit, delay: Long) {
        mainHandler.postDelayed(block, delay)
    }
}
