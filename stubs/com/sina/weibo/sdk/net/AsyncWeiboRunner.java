// Stand-in for the microblog SDK's request runner (the microblog API is a sign-in and share service, not
// rebuilt): every request fails with a WeiboException, as it does when the service can't be reached.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public String request(String url, WeiboParameters params, String httpMethod) {
        throw new WeiboException("Weibo API is not available: " + httpMethod + " " + url);
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        try {
            listener.onComplete(request(url, params, httpMethod));
        } catch (WeiboException e) {
            listener.onWeiboException(e);
        }
    }
}
