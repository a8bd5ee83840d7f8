// Stand-in for the microblog SDK's single sign-on (a sign-in service, not rebuilt): there is no microblog service
// here, so every authorisation ends in the listener's onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this(activity);
    }

    public void authorize(WbAuthListener listener) {
        authorizeWeb(listener);
    }

    public void authorizeClientSso(WbAuthListener listener) {
        authorizeWeb(listener);
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
    }

    public void authorizeWeb(WbAuthListener listener) {
        this.listener = listener;
        listener.onFailure(new WbConnectErrorMessage("-1", "Weibo sign-in is not available"));
    }

    /** Results of a client authorisation come back here; no client is started, so none is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null && resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        }
        listener = null;
    }
}
