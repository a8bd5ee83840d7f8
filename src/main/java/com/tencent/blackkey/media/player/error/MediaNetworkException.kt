package com.tencent.blackkey.media.player.error

/**
 * A failure to load the media over the network: the kind of failure (errorType), its code and the
 * server's HTTP response code (0 when no response came).
 */
class MediaNetworkException(
    val errorType: Int,
    val errorCode: Int,
    private val responseCode: Int,
    cause: Throwable? = null
) : PlayerException("network failure ($errorType:$errorCode), response $responseCode", cause) {
    fun responseCode(): Int = responseCode
}
