/*
 * Carries play-source fields that are serialized under short JSON keys. merge layers another
 * PlayExtraInfo on top of this one, while copyFrom replaces every field outright. Both ignore any
 * other ExtraInfo type.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class PlayExtraInfo(
    // 来源路径 fp
    @SerializedName("fp")
    var fromPath: String? = null,
    // tj report
    @SerializedName("tj")
    var tjReport: String? = null,
    // tj tj report
    @SerializedName("tjtj")
    var tjTjReport: String? = null,
    // 播放来源
    @SerializedName("f")
    var from: Int = 0,
    // 绑定的时间戳
    @SerializedName("t")
    var timestamp: Long = System.currentTimeMillis(),
    // source type
    @SerializedName("st")
    var sourceType: Int = 0,
    // source id
    @SerializedName("sid")
    var sourceId: Long = 0,
    // trace
    @SerializedName("trace")
    var trace: String? = null,
    @SerializedName("ext")
    var ext: String? = null
) : ExtraInfo() {
    /**
     * Null and zero mean unset here. Strings go through applyUpdate only when the incoming value
     * is non-null, and numbers are overwritten only when non-zero. So with from = 3, merging from
     * = 0 keeps 3, while merging from = 5 sets 5.
     */
    override fun merge(info: ExtraInfo) {
        if (info !is PlayExtraInfo) return

        info.fromPath?.let { fromPath = applyUpdate(fromPath, it) }
        info.tjReport?.let { tjReport = applyUpdate(tjReport, it) }
        info.tjTjReport?.let { tjTjReport = applyUpdate(tjTjReport, it) }
        info.trace?.let { trace = applyUpdate(trace, it) }
        info.ext?.let { ext = applyUpdate(ext, it) }
        if (info.from != 0) from = info.from
        // The timestamp defaults to the creation time, so merging in an info whose timestamp was
        // never set still replaces this timestamp.
        if (info.timestamp != 0L) timestamp = info.timestamp
        if (info.sourceType != 0) sourceType = info.sourceType
        if (info.sourceId != 0L) sourceId = info.sourceId
    }

    /**
     * Unlike merge, this copies nulls and zeros as well, so it can clear fields.
     */
    fun copyFrom(info: ExtraInfo) {
        if (info !is PlayExtraInfo) return
        fromPath = info.fromPath
        tjReport = info.tjReport
        tjTjReport = info.tjTjReport
        from = info.from
        timestamp = info.timestamp
        sourceType = info.sourceType
        sourceId = info.sourceId
        trace = info.trace
        ext = info.ext
    }

    override fun describeContents(): Int = 0
}
