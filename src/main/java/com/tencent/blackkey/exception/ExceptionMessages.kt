package com.tencent.blackkey.exception

import android.content.Context
import com.tencent.tme.platform.inject.contracts.inject

/**
 * The words for an error that the app's exception readers (IExceptionReader) give.
 */
object ExceptionMessages {
    /** The text of the first reader that reads e, in their order; null when none does. */
    @JvmStatic
    fun describe(e: Throwable, context: Context): String? =
            context.inject<IExceptionReader>().asSequence().mapNotNull { it.getHumanReadable(e) }.firstOrNull()
}
