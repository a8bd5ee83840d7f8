package com.tencent.blackkey.common.utils

/**
 * Helpers for collections shared between threads.
 */
object CollectionUtils {
    /**
     * Makes target hold exactly content, in its order; other users of target lock on it.
     */
    @JvmStatic
    fun <T> replaceContent(target: MutableList<T>, content: Collection<T>) {
        synchronized(target) {
            target.clear()
            target.addAll(content)
        }
    }
}
