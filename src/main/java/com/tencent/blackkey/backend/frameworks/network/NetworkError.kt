package com.tencent.blackkey.backend.frameworks.network

/**
 * A request failed in the transport: no answer from the server.
 */
class NetworkError(message: String = "network error", cause: Throwable? = null) : Exception(message, cause)
