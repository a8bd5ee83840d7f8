package com.tencent.blackkey.utils

/**
 * A value that may be absent, for streams (which cannot carry null).
 */
class Optional<T>(private val value: T?) {

    fun get(): T? = value

    fun isPresent(): Boolean = value != null

    override fun equals(other: Any?): Boolean = other is Optional<*> && other.value == value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "Optional($value)"

    companion object {
        @JvmStatic
        fun <T> empty(): Optional<T> = Optional(null)
    }
}
