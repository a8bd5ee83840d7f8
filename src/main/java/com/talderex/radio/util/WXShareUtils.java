/*
 * Sends text, music and web-page shares through the WeChat OpenSDK, and every call goes through
 * one process-wide IWXAPI held in a static field. getInstance creates that object on the first
 * call that has a non-null context, then reuses it for every later call. register registers the
 * app id with it, and isSupport compares the installed app's reported API level against a fixed
 * threshold. Each send method fills a WXMediaMessage and wraps it in a SendMessageToWX.Req tagged
 * with a time-stamped transaction. It then picks timeline or chat from the boolean flag and
 * returns the SDK's sendReq result.
 */
package com.talderex.radio.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import priberix.log.NLog;

public class WXShareUtils {

	private static final String TAG = WXShareUtils.class.getSimpleName();

	/**
	 * isSupport compares getWXAppSupportAPI against this value with >=, so an exactly equal level
	 * counts as supported.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Created once by getInstance and never reset, so it stays bound to the context passed on the
	 * first successful call.
	 */
	private static IWXAPI instance = null;

	/**
	 * Returns null only when context is null. Otherwise it creates the shared API object on first
	 * use and returns the cached one on every later call, whatever context is passed.
	 */
	private static IWXAPI getInstance(Context context) {
		if (context == null) {
			NLog.d(TAG, "get wx time line instance failed, context is null");
			return null;
		}

		if (instance == null) {
			instance = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		}
		NLog.d(TAG, "get wx time line instance:" + instance);
		return instance;
	}

	/**
	 * Reports true when the installed app's API level is at or above TIMELINE_SUPPORTED_VERSION,
	 * and logs that level in hex either way.
	 */
	public static boolean isSupport(Context context) {
		IWXAPI api = getInstance(context);

		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			NLog.d(TAG, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported");
			return true;
		} else {
			NLog.d(TAG, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported");
			return false;
		}
	}

	/**
	 * Returns false without calling the SDK when no API object can be had; otherwise it returns
	 * registerApp's own result.
	 */
	public static boolean register(Context context) {
		IWXAPI instance = getInstance(context);
		boolean success = false;
		if (instance != null) {
			success = instance.registerApp("YOUR_WX_APP_ID");
			NLog.d(TAG, "register wx timeline " + success);
		}
		return success;
	}

	/**
	 * Rejects null or empty text before touching the SDK. The same string becomes both the text
	 * object's body and the message description.
	 */
	public static boolean sendText(Context context, String text, boolean timeLine) {
		if (text == null || text.length() == 0) {
			NLog.d(TAG, "send text to wx time line failed, text is empty");
			return false;
		}

		IWXAPI api = getInstance(context);
		if (api == null) {
			NLog.d(TAG, "send text to wx time line failed, api is null");
			return false;
		}

		WXTextObject textObject = new WXTextObject();
		textObject.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// 1 = timeline, 0 = chat session
		req.scene = timeLine ? 1 : 0;
		boolean result = api.sendReq(req);
		NLog.d(TAG, "send text:'" + text + "' to wx time line " + result);
		return result;
	}

	/**
	 * The thumbnail is optional and is encoded as PNG at quality 100 through BitmapUtils; url,
	 * title and desc are passed on unchecked, unlike sendText's text.
	 */
	public static boolean sendMusic(Context context, Bitmap thumb, String url, String title, String desc, boolean timeLine) {
		IWXAPI api = getInstance(context);
		if (api == null) {
			NLog.d(TAG, "send text to wx time line failed, api is null");
			return false;
		}

		WXMusicObject object = new WXMusicObject();
		object.musicUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = object;
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.thumbData = BitmapUtils.generateBitstream(thumb, Bitmap.CompressFormat.PNG, 100);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		// Same scene mapping as sendText: true selects timeline (1), false selects chat session
		// (0).
		req.scene = timeLine ? 1 : 0;
		return api.sendReq(req);
	}

	/**
	 * Follows sendMusic step for step, except that the web page object is handed to the
	 * WXMediaMessage constructor instead of being assigned afterwards.
	 */
	public static boolean sendWebPage(Context context, Bitmap thumb, String url, String title, String desc, boolean timeLine) {
		IWXAPI api = getInstance(context);
		if (api == null) {
			NLog.d(TAG, "send text to wx time line failed, api is null");
			return false;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.thumbData = BitmapUtils.generateBitstream(thumb, Bitmap.CompressFormat.PNG, 100);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = timeLine ? 1 : 0;
		return api.sendReq(req);
	}

	/**
	 * Builds the type followed by the current time in milliseconds, and a null type yields the
	 * milliseconds alone. Two requests of the same type within one millisecond get equal strings.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
