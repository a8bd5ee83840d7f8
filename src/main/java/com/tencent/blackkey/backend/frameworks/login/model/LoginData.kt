package com.tencent.blackkey.backend.frameworks.login.model

import com.google.gson.annotations.SerializedName

/**
 * The profile and tokens that a login answer carries.
 */
class LoginData(
    @SerializedName("nickname") val nickName: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("openid") val openId: String = "",
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("refresh_key") val refreshKey: String = "",
    @SerializedName("login_time") val loginTime: Long = 0,
    @SerializedName("region") val region: String = ""
)
