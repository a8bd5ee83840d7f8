package com.tencent.blackkey.backend.frameworks.media.error

/**
 * A media play failure whose message is shown to the user only when isVisibleToUser is set.
 */
open class MediaErrorException(
    message: String?,
    cause: Throwable? = null,
    val isVisibleToUser: Boolean = true
) : MediaPlayException(message, cause)
