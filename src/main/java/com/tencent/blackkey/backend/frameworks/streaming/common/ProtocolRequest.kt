package com.tencent.blackkey.backend.frameworks.streaming.common

import com.google.gson.annotations.SerializedName

/**
 * One request for the stream links of song files: the songs' mids, types and file names side by
 * side, the account and the device asking, and the fetch type (download source).
 */
class ProtocolRequest(
        @Transient val fetchInfoList: List<SongUrlManager.FetchInfo>,
        @SerializedName("uin") val uin: String,
        @SerializedName("guid") val guid: String?,
        @SerializedName("downloadfrom") val downloadFrom: Int
) {
    @SerializedName("songmid")
    val songMid: List<String> = fetchInfoList.map { it.song.mid().orEmpty() }

    @SerializedName("songtype")
    val songType: List<Int> = fetchInfoList.map { it.song.type().value }

    @SerializedName("filename")
    val fileName: List<String> = fetchInfoList.map { it.fileName }

    @SerializedName("ctx")
    val ctx: Int = 1
}
