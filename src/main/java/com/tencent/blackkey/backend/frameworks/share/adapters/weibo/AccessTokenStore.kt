/*
 * Stores the token's four fields in one private preferences file; read rebuilds a token from what
 * write stored.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo

import android.content.Context
import com.sina.weibo.sdk.auth.Oauth2AccessToken

/**
 * Keeps the microblog access token of the last authorisation in the app's preferences.
 */
object AccessTokenStore {
    private const val PREFS = "weibo_access_token"

    @JvmStatic
    fun read(context: Context): Oauth2AccessToken? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // No stored access token means no token at all; a missing uid or refresh token reads as
        // empty and a missing expiry as 0.
        val token = prefs.getString("access_token", null) ?: return null
        return Oauth2AccessToken(
            prefs.getString("uid", "") ?: "",
            token,
            prefs.getString("refresh_token", "") ?: "",
            prefs.getLong("expires_time", 0)
        )
    }

    @JvmStatic
    fun write(context: Context, token: Oauth2AccessToken) {
        // apply writes in the background, overwriting the previous token's fields.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("uid", token.uid)
            .putString("access_token", token.token)
            .putString("refresh_token", token.refreshToken)
            .putLong("expires_time", token.expiresTime)
            .apply()
    }
}
