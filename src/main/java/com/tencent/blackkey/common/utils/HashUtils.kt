package com.tencent.blackkey.common.utils

import java.security.MessageDigest

/** Short stable names made from text, e.g. for cache files. */
object HashUtils {
    /** The MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    @JvmStatic
    fun hash(text: String): String = MessageDigest.getInstance("MD5")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
