/*
 * Wraps the Weibo SDK for app registration, OAuth binding, and sharing text and an image through
 * the installed Weibo client. Upload and profile lookup are delegated to WeiboApi. register must
 * run first, because it creates the AuthInfo that every bind installs again with the current
 * activity. ssoHandler is replaced on each bind, and getSsoHandler returns the one from the latest
 * bind.
 */
package com.talderex.radio.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.talderex.radio.FMApp;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboHelper {

	private SsoHandler ssoHandler;
	private WbShareHandler mWbShareAPI = null;

	private AuthInfo weiboAuth;

	public void register(Context context){
		weiboAuth = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://radio.example/auth", "email,follow_app_official_microblog");
		WbSdk.install(context, weiboAuth);
	}

	/**
	 * Uses client SSO when the Weibo app is installed, and falls back to browser-based
	 * authorization otherwise. Both paths end in the same listener.
	 */
	public void bindWeibo(Activity activity, WbAuthListener weiboAuthListener) {
		if (isWeiboInstalled()) {
			bindWeiboWithClient(activity, weiboAuthListener);
		} else {
			bindWeiboWithoutClient(activity, weiboAuthListener);
		}
	}

	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}


	public void unregister(){
	}

	/**
	 * Returns the raw JSON profile, not a parsed name. It blocks the calling thread until the
	 * server responds.
	 */
	public String getUserNameSync(String uid, String accessToken) {
		return new WeiboApi().showSync(uid, accessToken);
	}

	/**
	 * Null latitude and longitude mean the status is posted without location.
	 */
	public void upload(String content, String accessToken, Bitmap bitmap) {
		new WeiboApi().upload(content, accessToken, bitmap, null, null);

	}

	/**是否有安装新浪微博客户端
	 * @return */
	public boolean isWeiboInstalled() {
		return WbSdk.isWbInstall(FMApp.getFMApp().getApplicationContext());
	}

	private void bindWeiboWithClient(Activity activity, WbAuthListener weiboAuthListener) {
		ensureWeiboAuthObject(activity);
		ssoHandler.authorizeClientSso(weiboAuthListener);

	}
	private void bindWeiboWithoutClient(Activity activity, WbAuthListener weiboAuthListener) {
		ensureWeiboAuthObject(activity);
		ssoHandler.authorizeWeb(weiboAuthListener);
	}

	/**
	 * The SDK is installed again with this activity and the AuthInfo from register. A new
	 * SsoHandler is then bound to the activity, so any handler from an earlier bind is dropped.
	 */
	private void ensureWeiboAuthObject(Activity activity) {
		WbSdk.install(activity,weiboAuth);
		ssoHandler = new SsoHandler(activity);
	}


	/**
	 * A new share handler is created and registered on every call. The text object is always
	 * attached, even for null content, while the image is attached only when a bitmap is given.
	 */
	public void shareToWeiboByWeiboClient(Activity activity, String shareContent, Bitmap bitmap) {
		// 1. 初始化微博的分享SDK
		mWbShareAPI = new WbShareHandler(activity);
		mWbShareAPI.registerApp();

		// 2. 初始化分享对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = getTextObject(activity, shareContent);
		if (textObject != null) {
			weiboMessage.textObject = textObject;
		}
		ImageObject imageObject = getImageObject(activity, bitmap);
		if (imageObject != null) {
			weiboMessage.imageObject = imageObject;
		}

		sendMessage(weiboMessage);
	}

	private void sendMessage(WeiboMultiMessage message) {
		mWbShareAPI.shareMessage(message, false);
	}
	/**
	 * 创建文本消息对象。
	 *
	 * @return 返回文本消息对象。
	 */
	private TextObject getTextObject(Context context, String shareContent) {
		TextObject textObject = new TextObject();
		textObject.text = shareContent;

		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 *
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObject(Context context, Bitmap bitmap) {
		// No bitmap means no image object. The share then carries text only.
		if (bitmap == null) {
			return null;
		}

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

}
