package com.talderex.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The microblog share token, kept in its own preferences so it survives restarts. A token from
 * the older access_token table is taken over through setOldToken.
 */
public class SinaTokenManager extends ShareToken {

	/** The app's key at the microblog service (its client_id and source). */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	private static final String PREFS_NAME = "share_sina_token";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRE = "expire_time";
	private static final String KEY_UID = "uid";

	private final SharedPreferences prefs;

	/** The microblog user the token belongs to. */
	public String uid;

	public SinaTokenManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		name = "sina";
		accessToken = prefs.getString(KEY_TOKEN, null);
		expireTime = prefs.getLong(KEY_EXPIRE, 0);
		uid = prefs.getString(KEY_UID, null);
	}

	/**
	 * Reads the token, its lifetime in seconds and the user from the sign-in's redirect, given as
	 * a URL whose query holds access_token, expires_in and uid; throws when it holds no token.
	 */
	@Override
	public void updateTokens(String response) throws Exception {
		responseStr = response.substring(response.indexOf('?') + 1).split("&");
		String token = getParameter("access_token");
		if (token == null) {
			throw new Exception("no access_token in " + response);
		}
		accessToken = token;
		uid = getParameter("uid");
		String expiresIn = getParameter("expires_in");
		updateExpireTime(expiresIn == null ? 0 : Long.parseLong(expiresIn) * 1000);
		prefs.edit().putString(KEY_TOKEN, accessToken).putLong(KEY_EXPIRE, expireTime).putString(KEY_UID, uid).apply();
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
		uid = null;
		prefs.edit().remove(KEY_TOKEN).remove(KEY_EXPIRE).remove(KEY_UID).apply();
	}
}
