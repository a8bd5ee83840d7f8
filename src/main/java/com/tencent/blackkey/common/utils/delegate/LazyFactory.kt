package com.tencent.blackkey.common.utils.delegate

import kotlin.properties.ReadOnlyProperty

/**
 * Lazily computed read-only properties: the value is computed on first read and kept. With a
 * default, a computation that throws gives the default, which is kept too.
 */
object LazyFactory {
    fun <T> create(block: () -> T): ReadOnlyProperty<Any?, T> {
        val value by lazy(block)
        return ReadOnlyProperty { _, _ -> value }
    }

    fun <T> create(default: T, block: () -> T): ReadOnlyProperty<Any?, T> =
            create { runCatching(block).getOrDefault(default) }
}
