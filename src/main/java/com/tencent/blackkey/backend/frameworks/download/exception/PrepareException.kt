package com.tencent.blackkey.backend.frameworks.download.exception

/**
 * A task failed before its download started (rights, quota, login, a local copy...).
 */
open class PrepareException(
    errorInfo: Int,
    errorCode: Long,
    message: String?,
    retryable: Boolean = false,
    cause: Throwable? = null
) : DownloadException(errorInfo, errorCode, message, retryable, cause)
