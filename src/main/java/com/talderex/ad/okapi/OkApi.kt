/*
 * Wraps one OkHttpClient with 30-second connect and read timeouts and uses it for blocking GET and
 * form-POST calls on the caller's thread. get hands back the raw Response, while post reads the
 * body as text and closes the response itself. When requestDebugAd is set, the client uses a TLS
 * socket factory whose trust manager rejects empty chains and auth types and then defers to the
 * platform's default trust manager. Both calls return null when the URL cannot be parsed.
 */
package com.talderex.ad.okapi

import com.talderex.ad.AdConfig
import com.talderex.ad.api.ApiError
import com.talderex.ad.utils.L

import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class OkApi(private val adConfig: AdConfig) {
    private val TAG = "OkApi"
    private var client: OkHttpClient

    /**
     * The SSL setup must be applied to the builder before build(), because the client's
     * configuration is fixed once built.
     */
    init {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        if (adConfig.requestDebugAd) {
            installDefaultTrustManager(builder)
        }
        client = builder.build()
    }

    /**
     * Headers are added with addHeader, so a repeated name appends a value rather than replacing
     * it. The returned Response is not closed here, so the caller must close it.
     */
    @Throws(IOException::class)
    operator fun get(
        url: String,
        headers: Map<String, String>? = null,
    ): Response? {
        val httpBuilder = HttpUrl.parse(url)?.newBuilder()
        if (httpBuilder != null) {
            val requestBuilder = Request.Builder().url(httpBuilder.build())
            headers?.forEach { (key: String, value: String) ->
                requestBuilder.addHeader(key,value)
            }
            return client.newCall(requestBuilder.build()).execute()
        }
        return null
    }

    /**
     * params become URL query parameters and forms become a url-encoded body. A 2xx reply returns
     * the body text and a status of 300 or more throws ApiError. Any other non-2xx code falls
     * through to null.
     */
    fun post(
        url: String,
        params: Map<String, String>?,
        headers: Map<String, String>?,
        forms: Map<String, String>
    ): String? {
        val httpBuilder = HttpUrl.parse(url)?.newBuilder()

        if (httpBuilder != null) {
            params?.forEach { (key: String, value: String) -> httpBuilder.addQueryParameter(key, value) }

            val requestBuilder = FormBody.Builder()
            forms.forEach { (key: String, value: String) -> requestBuilder.add(key, value) }

            val request = Request.Builder()
                .url(httpBuilder.build())
                .post(requestBuilder.build())
            headers?.forEach { (key: String, value: String) -> request.addHeader(key, value) }

            // use closes the response whether the body is read, an error is thrown or the method
            // returns.
            client.newCall(request.build()).execute().use { response ->
                if (adConfig.writeLogs) {
                    L.d(TAG, "response=$response")
                }
                if (response.isSuccessful) {
                    val result = response.body()?.string()
                    if (adConfig.writeLogs) {
                        L.d(TAG, "response=$result")
                    }
                    return result
                } else {
                    // The error body is read before use closes the response, so ApiError carries
                    // the server's message.
                    if (response.code() >= 300) throw ApiError(response.code(), response.body()?.string())
                }
            }
        }
        return null
    }

    private fun installDefaultTrustManager(builder: OkHttpClient.Builder) {
        try {
            // 创建一个交由系统默认信任管理器校验证书链的证书信任管理器。
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialising with a null KeyStore makes the factory use the platform's default set
            // of trusted certificates.
            factory.init(null as KeyStore?)
            // A missing X509TrustManager is raised as NoSuchAlgorithmException, a
            // GeneralSecurityException, so the catch below handles it.
            val defaultTrustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                ?: throw NoSuchAlgorithmException("No X509TrustManager available")

            val trustManager: TrustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                    defaultTrustManager.checkClientTrusted(chain, authType)
                }

                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    if (chain.size == 0) {
                        throw IllegalArgumentException("Certificate is null or empty")
                    }
                    if (authType.isEmpty()) {
                        throw IllegalArgumentException("Authtype is null or empty")
                    }
                    defaultTrustManager.checkServerTrusted(chain, authType)
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
            }

            // 安装证书信任管理器
            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, arrayOf(trustManager), null)

            val sslSocketFactory = sslContext.socketFactory
            // OkHttp takes the trust manager together with the socket factory, and it must be the
            // same one installed in the SSLContext.
            builder.sslSocketFactory(sslSocketFactory, trustManager as X509TrustManager)
        } catch (e: GeneralSecurityException) {
            // Rethrown unchecked, so a failure here makes the OkApi constructor throw.
            throw RuntimeException(IOException("Security exception configuring SSL context"))
        }
    }
}
