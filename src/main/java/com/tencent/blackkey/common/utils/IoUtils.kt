package com.tencent.blackkey.common.utils

import java.io.Closeable

/**
 * Closing streams where a failure to close changes nothing for the caller.
 */
object IoUtils {
    /**
     * Closes it, ignoring null and any failure.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Closes each in the given order; a failure of one does not keep the others open.
     */
    @JvmStatic
    fun close(vararg closeables: Closeable?) {
        closeables.forEach { closeQuietly(it) }
    }
}
