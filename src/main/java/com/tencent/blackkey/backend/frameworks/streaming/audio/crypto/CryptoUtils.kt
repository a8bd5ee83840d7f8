package com.tencent.blackkey.backend.frameworks.streaming.audio.crypto

import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyStore
import com.tencent.qqmusicplayerprocess.audio.playermanager.EKeyDecryptor
import java.io.File
import java.io.FileInputStream

/**
 * The app's encrypted song files begin with the ENCRYPTED_HEADER bytes; a file without them is
 * plain.
 */
object CryptoUtils {
    @JvmField
    val ENCRYPTED_HEADER = byteArrayOf('B'.toByte(), 'K'.toByte(), 'E'.toByte(), 'F'.toByte())

    @JvmStatic
    fun isEncrypted(path: String): Boolean {
        val file = File(path)
        if (!file.isFile || file.length() < ENCRYPTED_HEADER.size) {
            return false
        }
        val head = ByteArray(ENCRYPTED_HEADER.size)
        return FileInputStream(file).use { it.read(head) == head.size } && head.contentEquals(ENCRYPTED_HEADER)
    }

    /**
     * A local song file can't be played when it is missing or empty, or when it is one of the
     * app's encrypted files and no key for it is known on this device.
     */
    @JvmStatic
    fun isCorrupted(path: String, mediaId: String?): Boolean {
        val file = File(path)
        if (!file.isFile || file.length() == 0L) {
            return true
        }
        return isEncrypted(path) && FileKeyStore.get(path) == null
    }

    /**
     * A downloaded song file is encrypted only where the player can decrypt it again: the
     * decryptor library (EKeyDecryptor) must be loaded.
     */
    @JvmStatic
    fun isEncryptSupported(path: String): Boolean = EKeyDecryptor.isSoLoaded() && File(path).isFile
}
