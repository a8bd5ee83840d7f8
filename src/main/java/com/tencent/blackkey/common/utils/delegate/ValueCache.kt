package com.tencent.blackkey.common.utils.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A read-only property whose value is computed once it is first read, then kept. A computation that
 * throws gives the default for that read and is tried again on the next one.
 */
class ValueCache<T>(private val default: T, private val block: () -> T) : ReadOnlyProperty<Any?, T> {
    @Volatile
    private var cached: Result<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        cached?.let { return it.getOrThrow() }
        return try {
            block().also { cached = Result.success(it) }
        } catch (e: Exception) {
            default
        }
    }

    companion object {
        fun <T> create(default: T, block: () -> T): ValueCache<T> = ValueCache(default, block)
    }
}
