package songurl.encrypted.cache.model

import com.tencent.blackkey.apn.ApnManager
import com.tencent.jce.vkey.MidUrlInfo

/**
 * A cached encrypted stream link for the account that fetched it: the link for the network in use
 * and the key that decrypts the file; valid for expiration seconds from when it was made.
 */
class EncryptedSongUrlResult(
        val uin: String,
        val fileName: String,
        val result: MidUrlInfo,
        val expiration: Int
) {
    private val createTime = System.currentTimeMillis()

    val url: String
        get() = if (ApnManager.isWifiNetWork()) result.wifiurl else result.flowurl

    val ekey: String
        get() = result.ekey

    fun isValid(): Boolean = System.currentTimeMillis() < createTime + expiration * 1000L

    override fun toString(): String = "EncryptedSongUrlResult(uin=$uin, fileName=$fileName, expiration=$expiration)"
}
