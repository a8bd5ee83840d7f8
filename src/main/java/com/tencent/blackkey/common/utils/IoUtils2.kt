package com.tencent.blackkey.common.utils

import java.io.Closeable

object IoUtils2 {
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
}
