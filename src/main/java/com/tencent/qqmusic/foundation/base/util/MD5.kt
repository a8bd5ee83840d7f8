package com.tencent.qqmusic.foundation.base.util

/**
 * Text forms of digests.
 */
object MD5 {
    /** The bytes as lower-case hex, two digits each. */
    @JvmStatic
    fun convertByteArrayToHexString(bytes: ByteArray): String =
        bytes.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
}
