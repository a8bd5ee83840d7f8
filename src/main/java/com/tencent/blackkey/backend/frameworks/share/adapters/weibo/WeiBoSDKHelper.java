/*
 * Wraps the Sina Weibo SDK in a lazily created singleton that loads the SDK's native library,
 * shares messages to the Weibo client, runs client SSO authorization, and calls user info, logout
 * and URL shortening APIs. getWeiBoShareApi must be called first: it loads the native library and
 * creates mWeiBoShareAPI, and until the load has succeeded every other method returns early with
 * null, false or nothing. Authorization stores the parsed token in mAccessToken, which
 * getTokenLocal can also fill from AccessTokenStore, and the API wrappers read it. Share results
 * come back as an Intent to handleWeiBoResponse, which maps the response code onto
 * ShareResultCallback.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.call.WeiboNotInstalledException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.blackkey.R;
import com.tencent.blackkey.backend.adapters.metadata.MetadataReader;
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api.LogoutApi;
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api.ShortUrlApi;
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api.UserInfoApi;
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api.WeiboLauncher;
import com.tencent.blackkey.component.logger.L;
import com.tencent.tme.platform.inject.contracts.InjectUtilsKt;
import com.tencent.tme.platform.inject.contracts.ManifestArg;
import com.tencent.tme.platform.inject.contracts.ManifestArgType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

class WeiBoSDKHelper {
    private static final String TAG = "weiboshare#WeiBoSDKHelper";

    private static final String WEIBO_ARG_NAME = "platform_weibo_app_id";

    /**
     * Gate checked at the top of nearly every method; it is only set to true by a successful
     * loadLibrary and nothing here sets it back to false.
     */
    private boolean mSoLoadedSuc = false;

    /**
     * Replaced by a fresh, registered instance on each getWeiBoShareApi call; shareToWeiBo,
     * checkWeiBoClientSupport and handleWeiBoResponse use whichever instance was created last.
     */
    private IWeiboShareAPI mWeiBoShareAPI;

    private AuthInfo mAuthInfo;

    private SsoHandler mSsoHandler;

    /**
     * Shared by the auth listener, getTokenLocal and resetToken, and passed into each API wrapper,
     * so fetchUserInfo, logout and shorten see whatever token was last set.
     */
    private Oauth2AccessToken mAccessToken;

    private WeiBoSDKHelper() {
    }

    /**
     * Backed by the holder class, so the instance is only built on the first call and the JVM's
     * class initialization makes that creation happen once.
     */
    public static WeiBoSDKHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    IWeiboShareAPI getWeiBoShareApi(Context context) {
        try {
            // A missing or incompatible native library surfaces as an Error such as
            // UnsatisfiedLinkError, not an Exception, hence the catch of Error.
            System.loadLibrary("weibosdkcore");
            mSoLoadedSuc = true;
            L.i(TAG, "[getWeiBoShareApi]: mSoLoadedSuc:" + mSoLoadedSuc);
        } catch (Error error) {
            L.e(TAG, "[getWeiBoShareApi]: e:", error);
        }
        if (!mSoLoadedSuc) {
            return null;
        }
        // The application context is passed so the API does not hold the caller's Activity.
        mWeiBoShareAPI = WeiboShareSDK
                .createWeiboAPI(context.getApplicationContext(),
                        getWeiboSdkAppId(context), false);
        mWeiBoShareAPI.registerApp();

        return mWeiBoShareAPI;
    }

    /**
     * Text, image and extra media objects may each be null; which of them are sent depends on the
     * version the Weibo client reports.
     */
    void shareToWeiBo(Activity target, TextObject textObject, ImageObject imageObject, BaseMediaObject... mediaObjects) {
        if (!mSoLoadedSuc) {
            return;
        }

        logInfo(textObject, imageObject);
        if (mWeiBoShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiBoShareAPI.getWeiboAppSupportAPI();

            BaseRequest request;
            L.i(TAG, "[shareToWeiBo]: supportApi >= 10351 : " + (supportApi >= 10351));
            // Clients reporting 10351 or higher get a multi-message carrying text, image and one
            // media object together; for example a report of 10350 takes the single-message
            // branch.
            if (supportApi >= 10351) {
                request = generateMultiMessage(textObject,
                        imageObject, filterMediaObj(mediaObjects));
            } else {
                // older clients only accept a single media object
                request = generateSingleMessage(filterMediaObj(mergeMediaObjectsCompat(textObject, imageObject, mediaObjects)));
            }


            // The result activity is started before the request is sent, so it is launched even
            // when sendRequest then fails.
            target.startActivity(new Intent(target, SDKShareResultActivity.class));
            boolean succ = mWeiBoShareAPI.
                    sendRequest(target, request);
            if (!succ) {
                // A false return from sendRequest is turned into an unchecked exception wrapping
                // WeiboNotInstalledException, so callers must catch RuntimeException.
                throw new RuntimeException(new WeiboNotInstalledException("请先安装微博客户端"));
            }
        } else {
            L.e(TAG, "[shareToWeiBo]: 微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本");
        }
    }

    @NotNull
    private String getWeiboSdkAppId(Context context) {
        // Falls back to an empty string when the metadata key is missing.
        String weiBoId = MetadataReader
                .getString(InjectUtilsKt.getMetadata(context), WEIBO_ARG_NAME, "");

        // a non-digit first character is a prefix in front of the numeric app id
        return !weiBoId.isEmpty() && !Character.isDigit(weiBoId.charAt(0)) ? weiBoId.substring(1) : weiBoId;
    }


    /**
     * Forwards an activity result to the SsoHandler created by authorize; if authorize has not run
     * yet, the result is only logged and dropped.
     */
    void authorizeWeiBoCallBack(int requestCode, int resultCode, Intent data) {
        if (!mSoLoadedSuc) {
            return;
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            L.e(TAG, "[weiBoSsoHandlerCallBack]: SsoHandler is null");
        }
    }

    interface ShareResultCallback {
        void onShareCancel();

        void onShareError(Throwable throwable);

        void onShareSuccess();
    }

    interface RequestCallback {
        void onComplete(String response);

        void onException(Exception e);
    }

    interface AuthCallback {
        void onAuthFailed();

        void onAuthSuccess(Oauth2AccessToken accessToken);

        void onAuthException(WeiboException e);

        void onCancel();
    }

    /**
     * Both checks must pass; an installed client that does not support the SDK API counts as
     * unsupported.
     */
    boolean checkWeiBoClientSupport() {
        if (!mSoLoadedSuc) {
            return false;
        }
        boolean isInstalledWeiBo = mWeiBoShareAPI.isWeiboAppInstalled();
        boolean isWeiBoAppSupportAPI = mWeiBoShareAPI.isWeiboAppSupportAPI();
        L.i(TAG, "[checkWeiBoClientSupport]: isInstalledWeiBo:"
                + isInstalledWeiBo
                + ",isWeiBoAppSupportAPI：" + isWeiBoAppSupportAPI);
        return isInstalledWeiBo && isWeiBoAppSupportAPI;
    }

    void authorize(Activity activity, AuthCallback authCallback) {
        if (!mSoLoadedSuc) {
            return;
        }
        // The AuthInfo must exist before the SsoHandler is built, because buildSsoHandler reads
        // mAuthInfo.
        buildAuthInfo(activity);
        buildSsoHandler(activity);

        authorizeClientSso(activity, authCallback);
    }

    void resetToken() {
        if (!mSoLoadedSuc) {
            return;
        }
        mAccessToken = null;
    }

    /**
     * Checks the token passed in, not mAccessToken.
     */
    boolean checkTokenValid(Oauth2AccessToken token) {
        if (!mSoLoadedSuc) {
            return false;
        }
        return token != null && token.isSessionValid();
    }

    Oauth2AccessToken getTokenLocal(Context context) {
        if (!mSoLoadedSuc) {
            return null;
        }
        // Overwrites mAccessToken with the stored token, so later API calls use it.
        mAccessToken = AccessTokenStore.read(context);
        return mAccessToken;
    }

    void fetchUserInfo(Context context, RequestCallback requestCallback) {
        if (!mSoLoadedSuc) {
            return;
        }
        // The uid is parsed from the current token as a long, so this depends on a token having
        // been set by getTokenLocal or a successful authorization.
        UserInfoApi userInfoApi = new UserInfoApi(context, getWeiboSdkAppId(context), mAccessToken);
        userInfoApi.fetch(Long.parseLong(mAccessToken.getUid()),
                new RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        requestCallback.onComplete(response);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        requestCallback.onException(e);
                    }
                }
        );
    }

    void logout(Context context, RequestCallback requestCallback) {
        if (!mSoLoadedSuc) {
            return;
        }
        LogoutApi logoutApi = new LogoutApi(context, getWeiboSdkAppId(context), mAccessToken);
        logoutApi.logout(new RequestListener() {

            @Override
            public void onComplete(String response) {
                L.i(TAG, "[onComplete]: LogoutAPI");
                requestCallback.onComplete(response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                L.e(TAG, "[onWeiboException]: LogoutAPI");
                requestCallback.onException(e);
            }
        });
    }

    void shorten(Context context, String[] urls, RequestCallback requestCallback) {
        if (!mSoLoadedSuc) {
            return;
        }
        // Like the other wrappers, built with the app id and current token on every call rather
        // than cached.
        ShortUrlApi mvUrlConfig = new ShortUrlApi(context, getWeiboSdkAppId(context), mAccessToken);

        mvUrlConfig.shorten(urls, new RequestListener() {

            @Override
            public void onComplete(String response) {
                L.i(TAG, "[onComplete]: shorten");
                requestCallback.onComplete(response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                L.e(TAG, "[onWeiboException]: shorten");
                requestCallback.onException(e);
            }
        });
    }

    void invokeWeiBo(Activity activity, String uid) {
        if (!mSoLoadedSuc) {
            return;
        }
        L.i(TAG, "[invokeWeiBo]: uid:" + uid);
        WeiboLauncher
                .openUserPage(activity, uid);
    }

    void handleWeiBoResponse(Intent intent, ShareResultCallback listener) {
        if (!mSoLoadedSuc) {
            return;
        }
        if (mWeiBoShareAPI != null) {
            onResponse(intent, listener);
        } else {
            // DebugFailFast always throws, so a missing share API becomes a RuntimeException here
            // instead of a silent return.
            DebugFailFast("mWeiBoShareAPI is null",
                    "mWeiBoShareAPI is null can not response"
            );
        }
    }

    private void onResponse(Intent intent, ShareResultCallback listener) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            L.e(TAG, "[onResponse]: from bundle is null");
            return;
        }

        // The extras are read as a send-message response whichever request type was sent.
        BaseResponse baseResp = new SendMessageToWeiboResponse(bundle);

        if (listener == null) {
            L.e(TAG, "[onResponse]: listener is null return");
            return;
        }

        L.i(TAG, "[onResponse]: baseResp.errCode:" + baseResp.errCode);
        // Only codes 0, 1 and 2 reach the listener, as success, cancel and error; any other code
        // is logged and then dropped without a callback.
        switch (baseResp.errCode) {
            case 0:
                L.i(TAG, "[onResponse]: share Suc");
                listener.onShareSuccess();
                break;
            case 1:
                L.i(TAG, "[onResponse]: share Cancel");
                listener.onShareCancel();
                break;
            case 2:
                L.e(TAG, "[onResponse]: share Error Message:  " + baseResp.errMsg);
                listener.onShareError(new WeiboShareException(
                        baseResp.errMsg + ", code: " + baseResp.errCode, null));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the result in mAuthInfo as well as returning it; buildSsoHandler relies on that
     * field.
     */
    private AuthInfo buildAuthInfo(Context activity) {
        mAuthInfo = new AuthInfo(activity,
                getWeiboSdkAppId(activity),
                "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        return mAuthInfo;
    }

    private SsoHandler buildSsoHandler(Activity activity) {
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        return mSsoHandler;
    }

    private void logInfo(TextObject textObject, ImageObject imageObject) {
        // "default" and -1 are log placeholders for absent objects or absent image bytes.
        String text = textObject != null ? textObject.text : "default";
        String image = imageObject != null ? imageObject.imagePath : "default";
        int length = imageObject != null && imageObject.imageData != null ? imageObject.imageData.length : -1;
        L.i(TAG, "[logInfo]: text:" + text + ",imagePath:" + image + ",length:" + length);
    }

    private void logMediaObj(BaseMediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        L.i(TAG, "[logMediaObj]: this mediaObj Type : " + mediaObject.getObjType());
    }

    /**
     * Keeps the order text, image, then the extra objects, and keeps nulls; filterMediaObj skips
     * nulls and keeps the last non-null entry.
     */
    private BaseMediaObject[] mergeMediaObjectsCompat(TextObject textObject, ImageObject imageObject, BaseMediaObject[] mediaObjects) {
        ArrayList<BaseMediaObject> collection = new ArrayList<>();
        collection.add(textObject);
        collection.add(imageObject);
        Collections.addAll(collection, mediaObjects);
        return collection.toArray(new BaseMediaObject[0]);
    }

    /**
     * checkArgs is the SDK's own validation; a failure is escalated to an exception rather than
     * sending a partial message.
     */
    private void checkMessageValid(WeiboMultiMessage message) {
        if (message.checkArgs()) {
            return;
        }
        DebugFailFast("WeiboMultiMessage checkArgs failed , debug check please",
                "WeiboMultiMessage checkArgs failed will miss something"
        );
    }

    private void checkMessageValid(WeiboMessage message) {
        if (message.checkArgs()) {
            return;
        }
        DebugFailFast("WeiboMessage checkArgs failed , debug check please",
                "WeiboMessage checkArgs failed will miss something"
        );
    }

    /**
     * Returns the last non-null argument; with zero non-null arguments it returns null after
     * logging, and with two or more it throws through DebugFailFast. For example (null, img)
     * returns img, while (txt, img) throws.
     */
    private BaseMediaObject filterMediaObj(BaseMediaObject... mediaObjects) {
        int count = 0;
        BaseMediaObject target = null;
        for (BaseMediaObject mediaObj : mediaObjects) {
            if (mediaObj != null) {
                count++;
                target = mediaObj;
            }
        }
        if (count > 1) {
            DebugFailFast("can not set more than 1 BaseMediaObject",
                    "[filterMediaObj]: more than 1 BaseMediaObject , choice the last"
            );
        } else if (count == 0) {
            L.e(TAG, "[filterMediaObj]: count == 0 return null");
        } else {
            logMediaObj(target);
        }
        return target;
    }

    private SendMultiMessageToWeiboRequest generateMultiMessage(TextObject textObject, ImageObject imageObject,
                                                                BaseMediaObject mediaObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = mediaObject;

        checkMessageValid(weiboMessage);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction is the current time in milliseconds as a string, so two requests built
        // in the same millisecond share one value.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        return request;
    }

    private SendMessageToWeiboRequest generateSingleMessage(BaseMediaObject mediaObject) {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = mediaObject;

        checkMessageValid(weiboMessage);

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        return request;
    }

    /**
     * Always throws, in debug and release alike; the message joins both texts, for example
     * "x.release: y".
     */
    private void DebugFailFast(String debug, String release) {
        throw new RuntimeException(debug + ".release: " + release);
    }

    private void authorizeClientSso(Context context, AuthCallback authCallback) {
        // The listener is given the caller's context so it can store the token and read string
        // resources when the SDK reports back.
        mSsoHandler.authorizeClientSso(new SsoAuthListener(context, authCallback));
    }

    /**
     * Declares the manifest argument whose value getWeiboSdkAppId reads through the metadata key
     * WEIBO_ARG_NAME; the two names must stay equal.
     */
    @ManifestArg(
            name = WEIBO_ARG_NAME,
            type = ManifestArgType.String,
            description = "自己申请"
    )
    @Deprecated
    private String platform_weibo_app_id = "";

    private static class InstanceHolder {
        private final static WeiBoSDKHelper INSTANCE = new WeiBoSDKHelper();
    }

    /**
     * Inner, not static, so its callbacks write the outer helper's mAccessToken directly.
     */
    private class SsoAuthListener implements WeiboAuthListener {
        private AuthCallback callback;
        private Context context;

        SsoAuthListener(Context context, AuthCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onComplete(Bundle values) {
            // The token is stored in mAccessToken before the validity check, so an invalid token
            // stays in the field after onAuthFailed.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                showTokenMsg();
                // Persisting the token is what lets getTokenLocal restore it in a later session.
                AccessTokenStore.write(context, mAccessToken);
                L.i(TAG, "[onComplete]: auth success");
                callback.onAuthSuccess(mAccessToken);
            } else {
                // The SDK may return an authorization code instead of a valid session; it is only
                // added to the logged message, and the callback gets no details.
                String code = values.getString("code");
                String message = context.getResources().getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                L.e(TAG, "[onComplete]: failed :" + message);
                callback.onAuthFailed();
            }
        }

        @Override
        public void onWeiboException(WeiboException error) {
            L.e(TAG, "[onWeiboException]: Auth exception:" + error.getMessage());
            callback.onAuthException(error);
        }

        @Override
        public void onCancel() {
            L.e(TAG, "[onCancel]: cancelAuth ");
            callback.onCancel();
        }

        /**
         * Only logs the token expiry time, formatted in the default locale; the token value is masked.
         */
        private void showTokenMsg() {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            String date = sdf.format(new Date(mAccessToken.getExpiresTime()));
            // The resource format takes two arguments, filled with the masked token and the
            // formatted expiry date.
            String format = context.getResources().getString(R.string.weibosdk_demo_token_to_string_format_1);
            String tokenInfo = String.format(format, "***", date);

            L.i(TAG, "[showTokenMsg] tokenInfo:" + tokenInfo);
        }
    }
}
