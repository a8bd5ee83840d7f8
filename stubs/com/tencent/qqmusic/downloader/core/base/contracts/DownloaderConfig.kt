/*
 * Stand-in for the downloader SDK's settings contract: the User-Agent it sends and two options
 * handed through to the host.
 */
package com.tencent.qqmusic.downloader.core.base.contracts

interface DownloaderConfig {
    val userAgent: String

    fun getIntOption(): Int

    fun getStringOption(): String
}
