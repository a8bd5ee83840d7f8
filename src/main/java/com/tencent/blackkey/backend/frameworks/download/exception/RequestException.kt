package com.tencent.blackkey.backend.frameworks.download.exception

import com.tencent.blackkey.backend.frameworks.download.DownloadRequest

/**
 * The transfer of a request, or the check of the file it wrote, failed.
 */
class RequestException(
    val request: DownloadRequest,
    errorInfo: Int,
    errorCode: Long,
    message: String?,
    retryable: Boolean,
    cause: Throwable? = null
) : DownloadException(errorInfo, errorCode, message, retryable, cause)
