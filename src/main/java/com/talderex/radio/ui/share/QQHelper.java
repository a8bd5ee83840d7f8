/*
 * Wraps the Tencent SDK's sharing: both public methods check that the context is an Activity, log
 * the type and id, build the same four-key Bundle and pass it to the SDK with a fresh
 * BaseUiListener for the result.
 */
package com.talderex.radio.ui.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talderex.radio.utils.LogUtils;
import com.tencent.tauth.Tencent;

/**
 * Shares a song, song list, artist, album or web page to the messenger's friends or to its space. Results go to
 * BaseUiListener, which logs a successful share.
 */
public class QQHelper {

	private static final String TAG = "QQHelper";

	private final Context context;
	private final Tencent tencent;

	public QQHelper(Context context) {
		this.context = context;
		this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
	}

	public void shareToFriends(int shareContentType, String title, String summary, String imageUrl,
							   String targetUrl, String sid) {
		// The SDK calls need an Activity, so a helper built from any other context shares nothing
		// and reports nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		// shareContentType and sid are only logged; they do not change the Bundle that is sent.
		LogUtils.d(TAG, "shareToFriends() type:" + shareContentType + " id:" + sid);
		tencent.shareToQQ((Activity) context, buildParams(title, summary, imageUrl, targetUrl),
				new BaseUiListener());
	}

	public void shareToQzone(int shareContentType, String title, String summary, String imageUrl,
							 String targetUrl, String sid) {
		if (!(context instanceof Activity)) {
			return;
		}
		LogUtils.d(TAG, "shareToQzone() type:" + shareContentType + " id:" + sid);
		tencent.shareToQzone((Activity) context, buildParams(title, summary, imageUrl, targetUrl),
				new BaseUiListener());
	}

	private Bundle buildParams(String title, String summary, String imageUrl, String targetUrl) {
		// Title, summary, image address and target address are copied as given, nulls included.
		Bundle params = new Bundle();
		params.putString(Tencent.KEY_TITLE, title);
		params.putString(Tencent.KEY_SUMMARY, summary);
		params.putString(Tencent.KEY_IMAGE_URL, imageUrl);
		params.putString(Tencent.KEY_TARGET_URL, targetUrl);
		return params;
	}
}
