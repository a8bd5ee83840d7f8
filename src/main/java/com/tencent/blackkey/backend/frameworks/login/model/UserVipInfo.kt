package com.tencent.blackkey.backend.frameworks.login.model

import com.google.gson.annotations.SerializedName

/**
 * The membership of a user: level 1 is a member.
 */
class UserVipInfo(
    @SerializedName("level") val level: Int = 0,
    @SerializedName("sub_level") val subLevel: Int = 0,
    @SerializedName("vip_type") val vipType: String = "",
    @SerializedName("vip_expire") val vipExpire: String = ""
)
