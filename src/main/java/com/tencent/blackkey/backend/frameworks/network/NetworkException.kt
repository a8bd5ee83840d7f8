package com.tencent.blackkey.backend.frameworks.network

/**
 * The network could not be used for the request.
 */
open class NetworkException(message: String, cause: Throwable? = null) : Exception(message, cause)
