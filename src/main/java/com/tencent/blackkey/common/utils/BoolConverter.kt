package com.tencent.blackkey.common.utils

/**
 * One of two values by a condition.
 */
object BoolConverter {
    @JvmStatic
    fun <T> pick(condition: Boolean, ifTrue: T, ifFalse: T): T = if (condition) ifTrue else ifFalse

    @JvmStatic
    fun <T> select(condition: Boolean, ifTrue: T, ifFalse: T): T = pick(condition, ifTrue, ifFalse)

    @JvmStatic
    fun <T> convert(condition: Boolean, ifTrue: T, ifFalse: T): T = pick(condition, ifTrue, ifFalse)
}

/**
 * A Boolean as the number the server expects: 1 or 0.
 */
object BoolMapper {
    @JvmStatic
    fun map(value: Boolean): Int = if (value) 1 else 0
}
