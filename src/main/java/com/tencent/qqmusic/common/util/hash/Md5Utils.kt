/*
 * Streams a file through MessageDigest in 16 KiB chunks, then turns the digest into hex with
 * MD5.convertByteArrayToHexString.
 */
package com.tencent.qqmusic.common.util.hash

import com.tencent.qqmusic.foundation.base.util.MD5
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object Md5Utils {
    /** The file's MD5 as 32 lower-case hex digits; empty when it can't be read. **/
    @JvmStatic
    fun getFileMd5(file: File): String = try {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { ins ->
            val buffer = ByteArray(16 * 1024)
            // read returns -1 at the end of the file. Only the first n bytes of the buffer are
            // new, so update is given that count and not the whole buffer.
            var n = ins.read(buffer)
            while (n != -1) {
                digest.update(buffer, 0, n)
                n = ins.read(buffer)
            }
        }
        MD5.convertByteArrayToHexString(digest.digest())
    } catch (e: java.io.IOException) {
        ""
    }
}
