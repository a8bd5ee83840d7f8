package com.tencent.blackkey.backend.frameworks.downloadservice

/**
 * A download of DownloadService failed: -5 when it was cancelled, 6 when it could not be started,
 * else the downloader's fail reason.
 */
class DownloadError(val code: Int) : Exception("download failed ($code)")
