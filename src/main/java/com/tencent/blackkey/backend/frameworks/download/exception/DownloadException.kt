package com.tencent.blackkey.backend.frameworks.download.exception

import android.content.Context

/**
 * Why a download task ended: errorInfo is the stage's code, errorCode the detail code below it.
 * retryable tells that the task may succeed when run again.
 */
open class DownloadException(
    val errorInfo: Int,
    val errorCode: Long,
    message: String?,
    val retryable: Boolean = false,
    cause: Throwable? = null
) : Exception(message, cause) {
    fun describe(context: Context): String = "$message($errorInfo:$errorCode)"
}
