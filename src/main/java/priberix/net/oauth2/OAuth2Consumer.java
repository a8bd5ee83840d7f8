package priberix.net.oauth2;

import org.apache.http.HttpRequest;

/**
 * An OAuth 2.0 client: its key, secret and redirect URI, and the tokens it holds, which the
 * subclasses keep where they like. sign() puts the access token on a request as a Bearer
 * Authorization header.
 */
public abstract class OAuth2Consumer {

	private final String consumerKey;
	private final String consumerSecret;
	private final String redirectUri;

	public OAuth2Consumer(String consumerKey, String consumerSecret, String redirectUri) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.redirectUri = redirectUri;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public abstract String getToken();

	public abstract void setToken(String token);

	public abstract String getRefreshToken();

	public abstract void setRefreshToken(String refreshToken);

	public abstract int getTokenExpiresIn();

	public abstract void setTokenExpiresIn(int tokenExpiresIn);

	public abstract int getUserId();

	public abstract void setUserId(int userId);

	/**
	 * Adds "Authorization: Bearer <token>"; a consumer without a token leaves the request as it is.
	 */
	public void sign(HttpRequest request) {
		String token = getToken();
		if (token == null || token.length() == 0) {
			return;
		}
		request.removeHeaders(OAuth2.HTTP_AUTHORIZATION_HEADER);
		request.addHeader(OAuth2.HTTP_AUTHORIZATION_HEADER, OAuth2.OAUTH + " " + token);
	}
}
