package com.tencent.blackkey.backend.frameworks.login.model

import com.google.gson.annotations.SerializedName

/**
 * The keys that a signed-in user sends with requests, and when they expire.
 */
class UserCredentials(
    @SerializedName("music_key") val musicKey: String = "",
    @SerializedName("auth_code") val authCode: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("login_type") val loginType: Int = 0,
    @SerializedName("expire_time") val expireTime: Long = 0
)
