package com.tencent.blackkey.backend.frameworks.network

import com.tencent.qqmusicplayerprocess.network.MusicRequestSender

/**
 * Result codes of requests: 0 is success, the 100000x codes are failures of the transport (see
 * [MusicRequestSender]), any other code comes from the server.
 */
object NetworkCodes {
    const val SUCCESS = MusicRequestSender.CODE_SUCCESS
    const val NO_NETWORK = MusicRequestSender.CODE_NO_NETWORK
    const val CONNECT_FAILED = MusicRequestSender.CODE_CONNECT_FAILED
    const val TIMEOUT = MusicRequestSender.CODE_TIMEOUT
    const val HTTP_ERROR = MusicRequestSender.CODE_HTTP_ERROR

    /**
     * The request never got a server answer (no network, connection failed, timed out, HTTP error).
     */
    @JvmStatic
    fun isNetworkError(code: Int): Boolean = code in NO_NETWORK..HTTP_ERROR

    /**
     * The request could not reach the server at all: no network or the connection failed.
     */
    @JvmStatic
    fun isNetworkBroken(code: Int): Boolean = code == NO_NETWORK || code == CONNECT_FAILED

    @JvmStatic
    fun isNoNetwork(code: Int): Boolean = code == NO_NETWORK

    @JvmStatic
    fun isSuccessCode(code: Int): Boolean = code == SUCCESS
}
