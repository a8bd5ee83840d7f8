package common.log.core

import com.tencent.blackkey.component.logger.L

/** Writes to the app's log (L) under its tag. */
class Logger(private val tag: String) {
    fun error(message: String, tr: Throwable?) = L.error(tag, message, tr)

    companion object {
        @JvmField
        val DEFAULT = Logger("Default")
    }
}
