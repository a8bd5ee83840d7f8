/*
 * Fetches one user's profile by uid with a GET to users/show.json, adding the uid to the app key
 * and token parameters from params(); the listener receives the answer.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Fetches a microblog user's profile.
 */
public class UserInfoApi extends WeiboOpenApi {
    public UserInfoApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void fetch(long uid, RequestListener listener) {
        WeiboParameters params = params();
        params.put("uid", uid);
        request(API_SERVER + "/users/show.json", params, "GET", listener);
    }
}
