package com.tencent.blackkey.backend.frameworks.downloadservice

import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusic.downloader.core.base.contracts.DownloadLogger

/**
 * The downloader's log lines go to the app's log.
 */
class DownloadLogAdapter : DownloadLogger {
    override fun i(tag: String, message: String) {
        L.info(tag, message)
    }

    override fun e(tag: String, message: String, t: Throwable?) {
        L.error(tag, t, message)
    }
}
