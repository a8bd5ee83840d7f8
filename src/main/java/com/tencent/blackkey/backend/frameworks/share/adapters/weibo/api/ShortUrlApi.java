/*
 * Shortens several long links in one GET to the open API, and the answer goes to the listener.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Turns long links into the microblog's short links.
 */
public class ShortUrlApi extends WeiboOpenApi {
    public ShortUrlApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void shorten(String[] urls, RequestListener listener) {
        WeiboParameters params = params();
        for (int i = 0; i < urls.length; i++) {
            // Indexed keys keep the links from replacing each other: {a, b} sends url_long[0]=a
            // and url_long[1]=b, and an empty array sends just the base parameters.
            params.put("url_long[" + i + "]", urls[i]);
        }
        request(API_SERVER + "/short_url/shorten.json", params, "GET", listener);
    }
}
