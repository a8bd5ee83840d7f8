package com.tencent.blackkey.common.utils

/** What an exception comes from. */
object ExceptionUtils {
    /** The innermost cause (the exception itself when it has none). */
    @JvmStatic
    fun getCause(e: Throwable): Throwable = ThrowableUtils.rootCause(e)
}
