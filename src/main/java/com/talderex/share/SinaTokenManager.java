package com.talderex.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Sina Weibo share token, kept in its own preferences so it survives restarts. A token from
 * the older access_token table is taken over through setOldToken.
 */
public class SinaTokenManager extends ShareToken {

	private static final String PREFS_NAME = "share_sina_token";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRE = "expire_time";

	private final SharedPreferences prefs;

	public SinaTokenManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		name = "sina";
		accessToken = prefs.getString(KEY_TOKEN, null);
		expireTime = prefs.getLong(KEY_EXPIRE, 0);
	}

	/**
	 * Takes over a token stored by an older version; expire is its expiry in seconds since 1970
	 * (ignored when it is not a number). A null token leaves the manager as it is.
	 */
	public void setOldToken(String token, String expire) {
		if (token == null) {
			return;
		}
		accessToken = token;
		try {
			expireTime = Long.parseLong(expire.trim()) * 1000;
		} catch (RuntimeException e) {
			expireTime = 0;
		}
		prefs.edit().putString(KEY_TOKEN, accessToken).putLong(KEY_EXPIRE, expireTime).apply();
	}

	@Override
	public void removeToken() {
		super.removeToken();
		expireTime = 0;
		prefs.edit().remove(KEY_TOKEN).remove(KEY_EXPIRE).apply();
	}
}
