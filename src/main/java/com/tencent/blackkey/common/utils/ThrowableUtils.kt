package com.tencent.blackkey.common.utils

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutionException

/**
 * Getting at the exception a wrapper carries.
 */
object ThrowableUtils {
    /**
     * The innermost cause.
     */
    @JvmStatic
    fun rootCause(e: Throwable): Throwable {
        var current = e
        while (true) {
            val cause = current.cause ?: return current
            if (cause === current) {
                return current
            }
            current = cause
        }
    }

    /**
     * The exception inside the wrappers that only carry another one (reflection, futures,
     * RxJava's composite and undeliverable wrappers).
     */
    @JvmStatic
    fun unwrap(e: Throwable): Throwable {
        var current = e
        while (current.cause != null && current.cause !== current && isWrapper(current)) {
            current = current.cause!!
        }
        return current
    }

    private fun isWrapper(e: Throwable) = e is InvocationTargetException || e is ExecutionException ||
            e is io.reactivex.exceptions.UndeliverableException || e is io.reactivex.exceptions.OnErrorNotImplementedException ||
            e.javaClass == RuntimeException::class.java
}
