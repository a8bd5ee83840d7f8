package com.tencent.blackkey.backend.frameworks.streaming.speedtest

import com.tencent.blackkey.data.storage.FileStorage

/**
 * What CdnManager needs from the app: the SIM's operator (China Unicom users may use the
 * free-flow servers), which request codes mean the network is broken (those are retried), and the
 * folder of its speed test records.
 */
interface CdnConfig {
    val storage: FileStorage

    fun isChinaUnicom(): Boolean

    fun isNetworkBroken(code: Int): Boolean
}
