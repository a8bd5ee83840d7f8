/*
 * Holds one session entry whose Gson field names map the lowercase JSON keys, and is Parcelable so
 * it can be passed through Intents or Bundles.
 */
package com.tencent.blackkey.backend.session

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 对应session中的一项
 */
@Parcelize
data class SessionGson(
        @SerializedName("uid") val uid: Long,
        @SerializedName("sid") val sid: String,
        @SerializedName("clientip") val clientIp: String
) : Parcelable {
    /**
     * Labels the client IP as ip rather than clientIp.
     */
    override fun toString(): String {
        return "SessionGson(uid=$uid, sid=$sid, ip=$clientIp)"
    }
}
