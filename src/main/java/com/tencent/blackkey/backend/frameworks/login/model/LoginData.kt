package com.tencent.blackkey.backend.frameworks.login.model

import com.google.gson.annotations.SerializedName

/**
 * What a login answer carries: the account (uin and its sign-in ticket authst), the profile, the tokens
 * and the server's result code.
 */
class LoginData(
    @SerializedName("uin") val uin: String = "",
    @SerializedName("authst") val authst: String = "",
    @SerializedName("nickname") val nickName: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("openid") val openId: String = "",
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("refresh_key") val refreshKey: String = "",
    @SerializedName("login_time") val loginTime: Long = 0,
    @SerializedName("region") val region: String = "",
    @SerializedName("code") val code: Int = 0
)
