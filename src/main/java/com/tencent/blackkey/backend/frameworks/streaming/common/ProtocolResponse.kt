package com.tencent.blackkey.backend.frameworks.streaming.common

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a ProtocolRequest: one entry per song file, and how many seconds the
 * links stay valid from the time the answer came.
 */
class ProtocolResponse(
        @SerializedName("midurlinfo") val entries: List<ResponseEntry> = emptyList(),
        @SerializedName("msg") val msg: String? = null,
        @SerializedName("expiration") val expiration: Int = 0,
        @SerializedName("retcode") val retCode: Int = 0
) {
    @Transient
    val responseTime: Long = System.currentTimeMillis()
}

/**
 * The links of one song file; result is 0 when the file may be played, else the reason it may not.
 */
class ResponseEntry(
        @SerializedName("songmid") val mid: String? = null,
        @SerializedName("filename") val fileName: String = "",
        @SerializedName("wifiurl") val wifiUrl: String? = null,
        @SerializedName("flowurl") val flowUrl: String? = null,
        @SerializedName("vkey") val vkey: String? = null,
        @SerializedName("result") val result: Int = 0
) {
    override fun toString(): String = "ResponseEntry(mid=$mid, fileName=$fileName, result=$result)"
}
