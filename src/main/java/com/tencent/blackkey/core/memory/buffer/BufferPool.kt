package com.tencent.blackkey.core.memory.buffer

import java.util.ArrayDeque

/**
 * Byte buffers to reuse for copying: obtain one of at least the asked size, recycle it when done.
 */
object BufferPool {
    private const val MAX_POOLED = 8

    private val pool = ArrayDeque<ByteArray>()

    @JvmStatic
    @Synchronized
    fun obtain(size: Int): ByteArray {
        val iterator = pool.iterator()
        while (iterator.hasNext()) {
            val buffer = iterator.next()
            if (buffer.size >= size) {
                iterator.remove()
                return buffer
            }
        }
        return ByteArray(size)
    }

    @JvmStatic
    @Synchronized
    fun recycle(buffer: ByteArray?) {
        if (buffer != null && pool.size < MAX_POOLED && pool.none { it === buffer }) {
            pool.push(buffer)
        }
    }
}
