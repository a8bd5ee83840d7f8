/*
 * Consumer that persists token state in the Android SharedPreferences file
 * "priberix_oauth2_consumer", opened in private mode. Each setter writes one key and commits.
 * Getters read the same keys, returning null for a missing token and 0 for a missing expiry or
 * user id.
 */
package priberix.net.oauth2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OAuth 2.0 consumer.
 *
 */
public class XmlOAuth2Consumer extends OAuth2Consumer {
	private SharedPreferences xml;
	
	public XmlOAuth2Consumer(Context c, String consumerKey, String consumerSecret, String redirectUri) {
		super(consumerKey, consumerSecret, redirectUri);
		xml = c.getSharedPreferences("priberix_oauth2_consumer", 0);
	}

	@Override
	public String getRefreshToken() {
		return xml.getString("refresh_token", null);
	}

	@Override
	public String getToken() {
		return xml.getString("token", null);
	}

	@Override
	public int getTokenExpiresIn() {
		return xml.getInt("token_expires_in", 0);
	}

	@Override
	public int getUserId() {
		return xml.getInt("user_id", 0);
	}

	@Override
	public void setRefreshToken(String refreshToken) {
		// commit writes synchronously before returning, so storing all four fields costs four
		// separate writes.
		xml.edit().putString("refresh_token", refreshToken).commit();
	}

	@Override
	public void setToken(String token) {
		xml.edit().putString("token", token).commit();
	}

	@Override
	public void setTokenExpiresIn(int tokenExpiresIn) {
		xml.edit().putInt("token_expires_in", tokenExpiresIn).commit();
	}

	@Override
	public void setUserId(int userId) {
		xml.edit().putInt("user_id", userId).commit();
	}
}
