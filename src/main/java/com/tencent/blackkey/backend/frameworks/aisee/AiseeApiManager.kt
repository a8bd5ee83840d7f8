package com.tencent.blackkey.backend.frameworks.aisee

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.frameworks.aisee.handler.FeedbackCacheHandler
import com.tencent.blackkey.backend.frameworks.aisee.handler.FeedbackTaskHandler
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.BoolConverter
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import com.tencent.tme.platform.inject.contracts.getMetadata
import privacy.device.info.build.model.DeviceInfo
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import org.json.JSONObject

@Export
class AiseeApiManager : IManager {

    companion object {
        // 自定义发送数据
        const val AISEE_UPLOAD_CUSTOM_URL = "https://api.aisee.qq.com/custom?"

        // 编码后数据的最大字节数
        private const val DATA_MAX_LENGTH = 245

        // aisee接入协议
        const val AISEE_SCHEMA = "aisee"

        private const val TAG = "AiseeApi"
    }

    /**
     * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException, and
     * the manifest delegates below also dereference it when read.
     */
    private lateinit var context: RuntimeContext

    /**
     * Each value is read through the delegate from the root context's manifest when the property
     * is accessed, not at construction.
     */
    private val aiseeAppId: String by ManifestArgStringDelegate { context.rootContext }
    private val aiseePid: String by ManifestArgStringDelegate { context.rootContext }
    private val aiseePubKey: String by ManifestArgStringDelegate { context.rootContext }

    /**
     * Feedback handlers are registered in onCreate and cleared in onDestroy; action handlers are
     * registered from outside through this public registry.
     */
    val feedbackHandlers = CallbackRegistry<FeedbackHandler>()
    val actionHandlers = CallbackRegistry<ActionHandler>()

    /**
     * Built once on first use and reused afterwards, always with ROM fingerprint info appended to
     * "os".
     */
    private val commonParams by lazy { createCommonParams(true) }

    /**
     * Entries go into an insertion-ordered map, so this order decides which keys
     * getCompressedEncodedBytes drops first when the data is too long: "root" first, then "net",
     * and so on backwards.
     */
    private fun createCommonParams(romInfo: Boolean): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("version", context.env.versionNumber.toString())

            val deviceInfoManager = context.getManager(DeviceInfoManager::class.java)
            val userId = context.getManager(UserManager::class.java).uin()
            put(
                "userid",
                if (TextUtils.isEmpty(userId)) {
                    // With no login uin, a device-derived id is used: a uuid hash of -12345
                    // becomes "12345", so the id is always non-negative digits.
                    deviceInfoManager
                            .uuid
                            .hashCode()
                            .toString()
                            .removePrefix("-")
                } else {
                    userId
                }
            )
            put("brand", Build.MANUFACTURER + "_" + Build.BRAND)
            put("hardware", DeviceInfo.model())

            var osVersion = Build.VERSION.RELEASE
            // 附加ROM指纹信息
            if (romInfo) {
                // For example, release "10" with fingerprint "abc" gives "10 abc".
                osVersion += " ${deviceInfoManager.romFingerPrint}"
            }

            put("imei", deviceInfoManager.imei)
            put("os", osVersion)
            put("t", System.currentTimeMillis().toString())
            // ApnManager的网络类型映射为aisee的网络标识
            put(
                "net",
                when (ApnManager.netWorkType) {
                    // Network type codes are mapped case by case; 1024 and 1025 share "5", and any
                    // unlisted code sends an empty value.
                    1030 -> "1"
                    1020 -> "-1"
                    1021 -> "2"
                    1022 -> "3"
                    1023 -> "4"
                    1024,
                    1025 -> "5"
                    else -> ""
                }
            )
            put(
                "root",
                BoolConverter.select(deviceInfoManager.isRooted, "1", "2")
            )
        }
    }

    /**
     * Throws if the key cannot be parsed or the data is too long for the cipher; both callers
     * catch this.
     */
    @Throws(Exception::class)
    private fun createData(params: Map<String, String>, pubKey: String): String {
        return encryptRSA(getCompressedEncodedBytes(params, DATA_MAX_LENGTH), pubKey)
    }

    @Throws(Exception::class)
    private fun encryptRSA(toEncode: ByteArray, publicKey: String): String {
        // The key must be a Base64 X.509 SubjectPublicKeyInfo encoding of an RSA public key,
        // otherwise generatePublic or the cast fails.
        val keyByte = Base64.decode(publicKey, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance("RSA")
        val key = keyFactory.generatePublic(X509EncodedKeySpec(keyByte)) as RSAPublicKey
        // RSA数据补位方式使用PKCS1Padding
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // NO_WRAP keeps the ciphertext on one line so it can be appended to a URL.
        return Base64.encodeToString(cipher.doFinal(toEncode), Base64.NO_WRAP)
    }

    /**
     * @param params 数据
     * @param maxEncodedBytesLength 尽量遵守数据上报的指令，上报的数据不超过该数目
     * @return 编码后的字符数组
     */
    private fun getCompressedEncodedBytes(
        params: Map<String, String>,
        maxEncodedBytesLength: Int
    ): ByteArray {
        // Copy so trimming never mutates the caller's map; mutableMapOf keeps iteration order, so
        // "last" means last inserted.
        val keyPairs = mutableMapOf<String, String>().apply {
            putAll(params)
        }

        // Each pass drops the last key until the encoded form fits, for example 300 bytes → remove
        // "root" → retry, until it is within the 245-byte limit.
        while (keyPairs.isNotEmpty()) {
            val data = keyPairs.entries.joinToString(separator = "&") { (key, value) -> "$key=$value" }
            // The whole joined string is encoded, so each '=' and '&' costs three bytes ("%3D",
            // "%26").
            val encoded = URLEncoder.encode(data, "UTF-8")
            val encodedBytes = encoded.toByteArray()
            // 如果达到了要求的数量，就返回
            if (encodedBytes.size <= maxEncodedBytesLength) {
                return encodedBytes
            }
            // 移除最后一个数据
            keyPairs.remove(keyPairs.keys.last())
        }
        // Reached for empty input or when even one pair is too long; an empty array is then
        // encrypted.
        return ByteArray(0)
    }

    /**
     * 跳出相应的action
     */
    private fun handleAction(context: Context, uri: Uri) {
        // `any` stops at the first handler that returns true, so registration order decides which
        // handler wins.
        actionHandlers.withHandlers { handlers: List<ActionHandler> ->
            handlers.any { it.handle(context, uri) }
        }
    }

    /**
     * 处理反馈事件
     */
    private fun handleFeedback(context: Context, uri: Uri) {
        // Links without a "data" query parameter, or whose data fails to parse into FeedbackData,
        // are ignored silently.
        uri.getQueryParameter("data")?.let { dataParam ->
            try {
                FeedbackData(dataParam)
            } catch (se: Exception) {
                null
            }?.let { data ->
                feedbackHandlers.dispatch { handler: FeedbackHandler ->
                    handler.handle(context, data)
                }
            }
        }
    }

    /**
     * 获取aisee的URL
     *
     * Param：
     *   appId: manifest中配置的appId
     *   pid: manifest中配置的pid
     *   color: 颜色
     *   data: 用公钥加密后的公共参数
     *
     * @return 拼接后的URL
     */
    fun getAiseeUrl(uri: Uri, params: Map<String, String>?): String {
        // Called before the delegated manifest values below are read.
        getMetadata(context.rootContext)
        val appId = aiseeAppId
        val pid = aiseePid
        val pubKey = aiseePubKey
        // Map `+` keeps commonParams order and appends new keys after it, so caller keys are
        // trimmed before common ones; a duplicate key takes the caller's value in place.
        val requestParams = if (params == null) commonParams else commonParams + params
        // Any encryption failure yields an empty data value instead of an exception.
        val data = try {
            createData(requestParams, pubKey)
        } catch (throwable: Throwable) {
            ""
        }
        return "${uri.toString()}" +
                "?appId=${appId}" +
                "&pid=${pid}" +
                "&color=${"000000"}" +
                "&data=$data"
    }

    /**
     * Handler registration happens here, so feedback links handled before onCreate reach no
     * handlers.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        feedbackHandlers.register(FeedbackTaskHandler())
        feedbackHandlers.register(FeedbackCacheHandler())
    }

    override fun onDestroy(context: RuntimeContext) {
        feedbackHandlers.clear()
    }

    /**
     * 发送自定义信息
     */
    fun sendCustomInfo(fid: String, customData: Map<String, String>) {
        // Requests are sent only when both fid and custom data are present; otherwise the call is
        // only logged.
        if (fid.isNotEmpty() && customData.isNotEmpty()) {
            var url = "${AISEE_UPLOAD_CUSTOM_URL}appId=$aiseeAppId&pid=$aiseePid"

            val params = HashMap<String, String>()
            // Only the time stamp and fid are encrypted into the URL; customData travels
            // unencrypted in the JSON body.
            params["t"] = System.currentTimeMillis().toString()
            params["fid"] = fid

            // On encryption failure the method logs and returns without sending anything.
            url += try {
                "&data=${createData(
                    params,
                    aiseePubKey
                )}"; } catch (ignored: Throwable) {
                L.w(
                    TAG,
                    "[sendCustomInfo] failed to create data!"
                ); return
            }
            // Strips whitespace and any '*' characters from the assembled URL.
            val requestUrl = url.replace("[\\s*\t\n\r]".toRegex(), "");

            val map = HashMap<String, String>()
            // The body is {"custom": "<customData as a JSON string>"}, so the inner object is
            // nested as a string.
            val customInfo = JSONObject(customData)
            map["custom"] = customInfo.toString()
            val request = MusicRequestFactory.createRequest(requestUrl)
            val body = JSONObject(map)
            request.setBody(body.toString())
            request.addHeader("Content-Type", "application/json")
            // Sending is asynchronous; the response body is only logged, decoded with the platform
            // default charset.
            request.send { response ->
                L.i(
                    TAG,
                    "[sendCustomInfo] ${response.data?.let {
                        String(
                            it,
                            Charset.defaultCharset()
                        )
                    }}"
                )
            }
        } else {
            L.i(TAG, "[sendCustomInfo] empty custom info. ")
        }
    }

    /**
     * Returns false for non-aisee URLs or when parsing or handling throws. It returns true once
     * the URL is dispatched, even if no handler acted on it.
     */
    fun tryHandleScheme(url: String): Boolean {
        // schema - aisee
        if (!url.startsWith("$AISEE_SCHEMA://")) {
            return false
        }

        return try {
            val uri = Uri.parse(url)
            // Host "feedback" goes to the feedback handlers; every other host goes to the action
            // handlers.
            when (uri.host) {
                "feedback" -> handleFeedback(context.rootContext, uri)
                else -> {
                    handleAction(context.rootContext, uri)
                }
            }

            true
        } catch (e: Exception) {
            L.e(TAG, e, "[tryHandleScheme] failed to handle url")
            false
        }
    }
}
