package com.tencent.blackkey.backend.frameworks.streaming.common

/**
 * Remembers why the stream link of a song file could not be had, so a failed fetch reports the
 * reason and a prefetch can skip files that will fail again.
 */
interface ErrorTracker {
    /** starts a request for the files; the returned pack is handed back with its outcome **/
    fun track(fileNames: List<String>, fetchType: Int, uin: String): DefaultErrorTracker.Pack

    fun onResponse(pack: DefaultErrorTracker.Pack, result: DefaultErrorTracker.ResponseResult)

    fun onFailure(pack: DefaultErrorTracker.Pack, error: Throwable)

    /** a fetch of the file ended with (true) or without a link **/
    fun markResult(fileName: String, success: Boolean)

    /** the reason recorded for the file, or defaultCode when there is none **/
    fun getErrorCode(fileName: String, defaultCode: Int): Int
}
