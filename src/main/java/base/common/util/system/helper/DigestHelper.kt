package base.common.util.system.helper

import java.security.MessageDigest

/**
 * Message digests of byte arrays.
 */
object DigestHelper {
    @JvmStatic
    fun md5(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)
}
