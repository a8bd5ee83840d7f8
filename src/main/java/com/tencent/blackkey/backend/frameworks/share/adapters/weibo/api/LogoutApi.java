/*
 * Revokes the user's access token by a POST that carries just the app key and token from params().
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Revokes the user's access token.
 */
public class LogoutApi extends WeiboOpenApi {
    public LogoutApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void logout(RequestListener listener) {
        // The OAuth2 endpoint lies outside API_SERVER's /2 path, so the full URL is written out.
        request("https://api.weibo.com/oauth2/revokeoauth2", params(), "POST", listener);
    }
}
