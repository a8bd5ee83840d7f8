package com.tencent.blackkey.common.utils

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Escapes text for URLs, cookies and push payloads (UTF-8 percent-encoding).
 */
object StringCodec {
    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    @JvmStatic
    fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")
}
