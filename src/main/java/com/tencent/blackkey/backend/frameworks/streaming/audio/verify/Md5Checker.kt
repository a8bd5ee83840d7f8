package com.tencent.blackkey.backend.frameworks.streaming.audio.verify

import android.util.Base64
import com.tencent.qqmusic.common.util.hash.Md5Utils
import com.tencent.qqmusic.foundation.base.util.MD5
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Checks a received song file against the MD5 that the server gives for its stream link: the
 * link's Content-MD5 header (RFC 1864), asked for with a HEAD request.
 */
class Md5Checker {
    /** md5 is the server's, empty when it gave none; only a server MD5 can match **/
    class Result(@get:JvmName("isMatched") val matched: Boolean, val md5: String)

    /** the server answered the MD5 request with HTTP status code **/
    class Md5Exception(val code: Int, message: String) : Exception(message)

    companion object {
        @JvmStatic
        fun check(file: File, url: String): Single<Result> = Single
            .fromCallable {
                val serverMd5 = serverMd5(url)
                Result(serverMd5.isNotEmpty() && serverMd5.equals(Md5Utils.getFileMd5(file), true), serverMd5)
            }
            .subscribeOn(Schedulers.io())

        private fun serverMd5(url: String): String {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "HEAD"
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                if (conn.responseCode !in 200..299) {
                    throw Md5Exception(conn.responseCode, "HTTP ${conn.responseCode} for $url")
                }
                val header = conn.getHeaderField("Content-MD5") ?: return ""
                return MD5.convertByteArrayToHexString(Base64.decode(header.trim(), Base64.DEFAULT))
            } finally {
                conn.disconnect()
            }
        }
    }
}
