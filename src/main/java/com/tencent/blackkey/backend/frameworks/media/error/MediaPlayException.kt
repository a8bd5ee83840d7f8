package com.tencent.blackkey.backend.frameworks.media.error

/**
 * A media play failure that says itself whether the play error dispatcher should report it.
 */
open class MediaPlayException(
    message: String?,
    cause: Throwable? = null,
    private val report: Boolean = true
) : Exception(message, cause) {
    fun shouldReport(): Boolean = report
}
