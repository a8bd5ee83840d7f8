package com.tencent.blackkey.backend.frameworks.streaming.audio.url

import java.util.concurrent.TimeUnit

/**
 * How a stream link is fetched: the fetch type (download source) sent to the server, whether the
 * cache hit or miss is reported, and how long a caller waits for the answer.
 */
class FetchOptions(
        val fetchType: Int = 0,
        val reportStatistics: Boolean = false,
        val timeout: Long = DEFAULT_TIMEOUT_SECONDS,
        val timeUnit: TimeUnit = TimeUnit.SECONDS
) {
    fun downloadFrom(): Int = fetchType

    fun timeout(): Long = timeout

    fun timeUnit(): TimeUnit = timeUnit

    companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 10L
    }
}
