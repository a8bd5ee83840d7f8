package com.tencent.blackkey.backend.frameworks.streaming.speedtest

import com.tencent.blackkey.data.storage.FileStorage
import io.reactivex.Single

/**
 * What CdnManager needs from the app: the SIM's operator (China Unicom users may use the
 * free-flow servers), the CDN list from the server, which request codes mean the network is broken (those are retried), and the
 * folder of its speed test records.
 */
interface CdnConfig {
    val storage: FileStorage

    fun isChinaUnicom(): Boolean

    fun isNetworkBroken(code: Int): Boolean

    /** Fails with a RequestException when the server gives no list. */
    fun requestCdnConfig(): Single<CdnEntity>
}
