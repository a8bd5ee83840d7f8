/*
 * Wraps WeChat's IWXAPI for registration, capability checks, and sending text, music, web page and
 * login-authorization requests. register must succeed first; until then iwxapi is null and every
 * method except getAuthorizeCode returns false. Each send method builds a WXMediaMessage and wraps
 * it in a SendMessageToWX.Req with a time-based transaction id. Its boolean picks the scene: the
 * timeline, or a chat session. The returned boolean is the SDK's sendReq result.
 */
package com.talderex.radio.ui.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import priberix.graphics.BitmapUtils;

public class WeixinHelper {

	private static final String TAG = "WeixinHelper";

	/**
	 * Minimum support level the WeChat app must report for timeline sharing. Only
	 * isSupportTimeline compares against it.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI iwxapi;

	/**
	 * Returns false for a null context or when registerApp fails. The created API object is kept
	 * either way.
	 */
	public boolean register(Context context) {
		if (context == null) {
			debug("get wx time line instance failed, context is null");
			return false;
		}
		this.iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);

		if (iwxapi != null) {
			boolean ret = iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
			debug("register wx timeline " + ret);
			return ret;
		}
		return false;

	}

	public void unregister() {
		if (iwxapi != null) {
			iwxapi.unregisterApp();
		}
	}

	public boolean isInstalled() {
		if(iwxapi == null){
			return false;
		}
		return iwxapi.isWXAppInstalled();
	}

	public boolean isSupportTimeline() {
		if(iwxapi == null){
			return false;
		}

		// The support level comes from the installed WeChat app. Any value at or above the
		// constant counts as timeline-capable.
		int wxSdkVersion = iwxapi.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			debug("wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported");
			return true;
		}
		debug("wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported");
		return false;
	}

	public boolean sendText(String text, boolean toCircle) {
		// Null or empty text is rejected before the API is checked. The same text is also used as
		// the message description.
		if(text == null || text.length() == 0){
			debug("send text to wx time line failed, text is empty");
			return false;
		}
		if (iwxapi == null) {
			debug("send text to wx time line failed, api is null");
			return false;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean ret =  iwxapi.sendReq(req);
		debug("send text:'" + text + "' to wx time line " + ret);
		return ret;
	}

	/**
	 * Passes URLs and thumbnail bytes through to WXMusicObject unchecked. imgPath becomes the
	 * message title and album the description.
	 */
	public boolean sendMusic(byte[] thumbData, String musicUrl, String musicDataUrl, String imgPath, String album, boolean toTimeLine) {
		if (iwxapi == null) {
			debug("send text to wx time line failed, api is null");
			return false;
		}

		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;
		music.musicDataUrl = musicDataUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;

		msg.title = imgPath;
		msg.description = album;
		msg.thumbData = thumbData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return iwxapi.sendReq(req);
	}

	public boolean sendWebPage(Bitmap bmp, String url, String title, String description, boolean toTimeLine) {
		byte[] bytes = null;
		// A bitmap is compressed to a JPEG byte array at quality 100 for the thumbnail. A null
		// bitmap gives a null thumbnail.
		if (bmp != null) {
			bytes = BitmapUtils.generateBitstream(bmp, Bitmap.CompressFormat.JPEG, 100);
		}
		return sendWebPage(bytes, url, title, description, toTimeLine);
	}

	/**
	 * The web page object goes into the WXMediaMessage constructor; title, description and
	 * thumbnail bytes are set after.
	 */
	public boolean sendWebPage(byte[] bmp, String url, String title, String description, boolean toTimeLine) {
		if (iwxapi == null) {
			debug("send text to wx time line failed, api is null");
			return false;
		}

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = bmp;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return iwxapi.sendReq(req);
	}


	/**
	 * The id is the type followed by the current milliseconds, for example "music" at 12345 ms
	 * gives "music12345". A null type yields only the digits.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Asks WeChat for a login code with the snsapi_userinfo scope. register must have been called
	 * first, because iwxapi is used directly here.
	 */
	public boolean getAuthorizeCode() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		return iwxapi.sendReq(req);
	}


	private void debug(String msg) {
	}

}
