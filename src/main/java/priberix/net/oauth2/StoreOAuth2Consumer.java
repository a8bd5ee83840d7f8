/*
 * Consumer whose token state lives in a supplied OAuth2Store. Key, secret and redirect URI go to
 * the superclass, while each token, refresh token, expiry and user id accessor is forwarded
 * unchanged to the store.
 */
package priberix.net.oauth2;

/**
 * The OAuth 2.0 consumer.
 *
 */
public class StoreOAuth2Consumer extends OAuth2Consumer {
	/**
	 * Set once in the constructor. A null store makes every token getter and setter throw
	 * NullPointerException.
	 */
	private OAuth2Store store;
	
	public StoreOAuth2Consumer(String consumerKey, String consumerSecret, String redirectUri, OAuth2Store store) {
		super(consumerKey, consumerSecret, redirectUri);
		this.store = store;
	}

	@Override
	public String getRefreshToken() {
		return store.getRefreshToken();
	}

	@Override
	public String getToken() {
		return store.getToken();
	}

	@Override
	public int getTokenExpiresIn() {
		return store.getTokenExpiresIn();
	}

	@Override
	public int getUserId() {
		return store.getUserId();
	}

	@Override
	public void setRefreshToken(String refreshToken) {
		store.setRefreshToken(refreshToken);
	}

	@Override
	public void setToken(String token) {
		store.setToken(token);
	}

	@Override
	public void setTokenExpiresIn(int tokenExpiresIn) {
		store.setTokenExpiresIn(tokenExpiresIn);
	}

	@Override
	public void setUserId(int userId) {
		store.setUserId(userId);
	}
}
