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

    /**
     * The text to show or reply for an error: the message of the exception inside the wrappers,
     * or its class name when it has none.
     */
    @JvmStatic
    fun toErrorMessage(e: Throwable): String = unwrap(e).let { it.message ?: it.javaClass.simpleName }

    private fun isWrapper(e: Throwable) = e is InvocationTargetException || e is ExecutionException ||
            e is io.reactivex.exceptions.UndeliverableException || e is io.reactivex.exceptions.OnErrorNotImplementedException ||
            e.javaClass == RuntimeException::class.java ||
            // the player's own failure that only carries why a song could not be opened (its link, right or quota)
            e.javaClass == com.tencent.blackkey.media.player.error.PlayerException::class.java && e.cause != null
}
