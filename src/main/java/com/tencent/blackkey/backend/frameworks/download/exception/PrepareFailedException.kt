package com.tencent.blackkey.backend.frameworks.download.exception

/**
 * The task could not be stored or set up; there is no detail code.
 */
class PrepareFailedException(errorInfo: Int, message: String?, retryable: Boolean, cause: Throwable?) :
    PrepareException(errorInfo, -1L, message, retryable, cause)
