package com.tencent.blackkey.backend.frameworks.download.order

/**
 * The order in which queued tasks are taken: keys in the order they were added, each once.
 */
class DownloadOrder<T> {
    private val items = ArrayList<T>()

    @Synchronized
    fun add(keys: List<T>) {
        keys.forEach { if (!items.contains(it)) items.add(it) }
    }

    @Synchronized
    fun remove(keys: List<T>) {
        items.removeAll(keys)
    }

    @Synchronized
    fun isEmpty(): Boolean = items.isEmpty()

    @Synchronized
    fun indexOf(key: T): Int = items.indexOf(key)
}
