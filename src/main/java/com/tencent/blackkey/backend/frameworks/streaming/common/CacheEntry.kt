package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchResult

/**
 * A cached stream link, for the account that fetched it; valid until the expiration the server
 * gave, counted from the answer's time.
 */
class CacheEntry(
        val uin: String,
        val fileName: String,
        val entry: ResponseEntry,
        private val responseTime: Long,
        private val expirationSeconds: Int
) : FetchResult {
    override val url: String
        get() = (if (ApnManager.isWifiNetWork()) entry.wifiUrl else entry.flowUrl).orEmpty()

    val valid: Boolean
        get() = System.currentTimeMillis() < responseTime + expirationSeconds * 1000L

    override fun toString(): String = "CacheEntry(uin=$uin, fileName=$fileName, responseTime=$responseTime)"
}
