/*
 * Base of the open API calls: it holds the context, app key and token, builds the common
 * parameters, and passes each request with its listener to the SDK's AsyncWeiboRunner. Subclasses
 * take params(), add their own fields, then call request().
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * A call of the microblog open API made with the app key and the user's access token.
 */
abstract class WeiboOpenApi {
    static final String API_SERVER = "https://api.weibo.com/2";

    private final Context context;
    private final String appKey;
    private final Oauth2AccessToken accessToken;

    WeiboOpenApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    WeiboParameters params() {
        WeiboParameters params = new WeiboParameters(appKey);
        // A null token sends an empty access_token instead of failing here.
        params.put("access_token", accessToken != null ? accessToken.getToken() : "");
        return params;
    }

    void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        new AsyncWeiboRunner(context).requestAsync(url, params, httpMethod, listener);
    }
}
