package com.tencent.component.song.persistence

import com.google.gson.annotations.SerializedName

/**
 * Each list kind carries an integer serverValue, and Gson reads and writes each constant as the
 * quoted string of that same number.
 */
enum class MusicListType(
    val serverValue: Int
) {
    // 正常歌单
    @SerializedName("0")
    Normal(0),

    // 开放歌单
    @SerializedName("1")
    Open(1),

    // Moo Daily歌单
    @SerializedName("2")
    MooDaily(2),

    // Moo Cover歌单
    @SerializedName("3")
    MooCover(3),

    @SerializedName("4")
    Collection(4)
}
