package priberix.net.oauth2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import priberix.net.HttpException400;
import priberix.net.oauth2.exception.OAuthCommunicationException;
import priberix.net.oauth2.exception.OAuthExpectationFailedException;
import priberix.net.oauth2.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the authorization URL and performs the token requests against tokenUrl, writing the
 * results into the given consumer.
 */
public class OAuth2Provider {
	/**
	 * the URL to retrieve the Authorization Code
	 */
	private String authUrl;
	
	/**
	 * the URL to retrieve the Access Token / Refresh Token
	 */
	private String tokenUrl;
	
	/**
	 * Make HTTP requests to the OAuth2.0 service
	 */
	private HttpClient client;
	
	/**
	 * Create a new OAuth2Provider with the default HttpClient
	 * @param authUrl the URL to retrieve the Authorization Code
	 * @param tokenUrl the URL to retrieve the Access Token / Refresh Token
	 */
	public OAuth2Provider(String authUrl, String tokenUrl) {
		this(authUrl, tokenUrl, new DefaultHttpClient());
	}
	
	/**
	 * Create a new OAuth2Provider with a custom HttpClient
	 * @param authUrl the URL to retrieve the Authorization Code
	 * @param tokenUrl the URL to retrieve the Access Token / Refresh Token
	 * @param client the HttpClient to make HTTP requests
	 */
	public OAuth2Provider(String authUrl, String tokenUrl, HttpClient client) {
		this.authUrl = authUrl;
		this.tokenUrl = tokenUrl;
		this.client = client;
	}
	
	/**
	 * Make the HTTP request to the OAuth2.0 service and handle the JSON response
	 * @param consumer
	 * @param request
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws Exception
	 * @throws JSONException
	 * @throws OAuthExpectationFailedException
	 */
	@SuppressWarnings("deprecation")
	private void retrieveAccessToken(OAuth2Consumer consumer, HttpUriRequest request) throws IOException, ClientProtocolException, Exception, JSONException, OAuthExpectationFailedException {
		HttpResponse response = client.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// Any 3xx, 4xx or 5xx status goes to handleUnexpectedResponse, which is expected to throw;
		// an override that returns lets the body be parsed as a token reply.
		if (statusCode >= 300) {
			handleUnexpectedResponse(statusCode, response);
		}
		
		Map<String, Object> map = OAuth2.decodeJson(response.getEntity().getContent());
		String token = (String)map.get(OAuth2.OAUTH_ACCESS_TOKEN);
		// A reply without access_token is rejected before the consumer is touched, so previously
		// stored tokens stay as they were.
		if (token == null) {
			throw new OAuthExpectationFailedException("Request token or token secret not set in server reply. The service provider you use is probably buggy.");
		}
		consumer.setToken(token);
		// Receives null when the reply has no refresh_token, replacing any stored one.
		consumer.setRefreshToken((String)map.get(OAuth2.OAUTH_REFRESH_TOKEN));
		Object tmp = map.get(OAuth2.OAUTH_EXPIRES_IN);
		if (tmp == null) {
			// A missing expires_in is stored as 0.
			consumer.setTokenExpiresIn(0);
		} else {
			// expires_in is cast directly, so it must arrive as a JSON integer such as 3600.
			consumer.setTokenExpiresIn((Integer)tmp);
		}
		tmp = map.get(OAuth2.OAUTH_USER_ID);
		if (tmp != null) {
			// The user id arrives as a string, e.g. "12345", and is stored as the int 12345.
			consumer.setUserId(Integer.parseInt((String)tmp));
		}
	}
	
	/**
	 * Access to the internal HttpClient.
	 * @return HttpClient
	 */
	public HttpClient getClient() {
		return client;
	}
	
	/**
	 * <p>This method is called by {@link #retrieveAccessToken(OAuth2Consumer, HttpUriRequest)}. If the service provider
	 * responded with a status code of 300 or above, this method is invoked.</p>
	 * 
	 * <p>When this method is called the caller expects an Exception to be thrown from this method.</p>
	 * @param statusCode the statuscode in the response from the service provider.
	 * @param response the response from the service provider.
	 * @throws Exception 
	 */
	protected void handleUnexpectedResponse(int statusCode, HttpResponse response) throws Exception {
		// A null response returns without throwing.
		if (null == response) return;
		// The whole error body is read so its text can be put into the exception.
		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();

		for (String inputLine = rd.readLine(); inputLine != null; inputLine = rd.readLine()) {
			sb.append(inputLine);
		}
		
		switch (statusCode) {
		case 400:
			// 999 remains when the 400 body is not JSON or has no integer "code" field.
			int code = 999;
			try {
				code = new JSONObject(sb.toString()).getInt("code");
			} catch (Exception e) {}
			throw new HttpException400(code);
		case 401:
			throw new OAuthNotAuthorizedException(sb.toString());
		default:
			throw new OAuthCommunicationException("Service provider responded in error: " + statusCode + " (" + response.getStatusLine().getReasonPhrase() + ")", sb.toString());
		}
	}

	/**
	 * Exchange the Authorization Code to the Access Token / Refresh Token. These codes are
	 * to be stored.
	 * @param consumer
	 * @param authorizationCode
	 * @throws Exception
	 */
	public void retrieveAccessTokenByAuthorizationCode(OAuth2Consumer consumer, String authorizationCode) throws Exception {
		HttpPost post = new HttpPost(tokenUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_ID, consumer.getConsumerKey()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_SECRET, consumer.getConsumerSecret()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_REDIRECT_URI, consumer.getRedirectUri()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_GRANT_TYPE, OAuth2.OAUTH_GRANT_TYPE_AUTHORIZATION_CODE));
		// The authorization code is sent under the field name "code", taken from the response_type
		// value constant.
		params.add(new BasicNameValuePair(OAuth2.OAUTH_RESPONSE_TYPE_CODE, authorizationCode));
		// The form body is URL-encoded as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		retrieveAccessToken(consumer, post);
	}

	/**
	 * Retrieve the Access Token / Refresh Token via username and password. These codes are
	 * to be stored.
	 * @param consumer
	 * @param username
	 * @param password
	 * @throws Exception
	 */
	public void retrieveAccessTokenByPassword(OAuth2Consumer consumer, String username, String password) throws Exception {
		HttpPost post = new HttpPost(tokenUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_ID, consumer.getConsumerKey()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_SECRET, consumer.getConsumerSecret()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_GRANT_TYPE, OAuth2.OAUTH_GRANT_TYPE_PASSWORD));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_USERNAME, username));
		params.add(new BasicNameValuePair("password", password));

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		retrieveAccessToken(consumer, post);
	}

	/**
	 * Reload the Access Token / Refresh Token from refresh token. These codes are
	 * to be stored.
	 * @param consumer
	 * @throws Exception
	 */
	public void retrieveAccessTokenByRefreshToken(OAuth2Consumer consumer) throws Exception {
		HttpPost post = new HttpPost(tokenUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_ID, consumer.getConsumerKey()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_CLIENT_SECRET, consumer.getConsumerSecret()));
		params.add(new BasicNameValuePair(OAuth2.OAUTH_GRANT_TYPE, OAuth2.OAUTH_GRANT_TYPE_REFRESH_TOKEN));
		// Sends the refresh token the consumer currently holds; a successful reply overwrites it.
		params.add(new BasicNameValuePair(OAuth2.OAUTH_REFRESH_TOKEN, consumer.getRefreshToken()));

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		retrieveAccessToken(consumer, post);
	}
	
	/**
	 * 
	 * @param consumer
	 * @param scope
	 * @param state
	 * @return the URL to redirect the user to get authorization code by authorization.
	 */
	public String retrieveAuthorizationCode(OAuth2Consumer consumer, String scope, String state) {
		// Only scope and state are URL-encoded; client_id and redirect_uri are appended as given,
		// so they must already be URL-safe.
		StringBuilder sb = new StringBuilder(authUrl);
		sb.append("?");
		sb.append(OAuth2.OAUTH_CLIENT_ID);
		sb.append("=");
		sb.append(consumer.getConsumerKey());
		sb.append("&");
		sb.append(OAuth2.OAUTH_REDIRECT_URI);
		sb.append("=");
		sb.append(consumer.getRedirectUri());
		sb.append("&");
		sb.append(OAuth2.OAUTH_RESPONSE_TYPE);
		sb.append("=");
		sb.append(OAuth2.OAUTH_RESPONSE_TYPE_CODE);
		// A null scope or state leaves the parameter out entirely, while an empty string still
		// adds "scope=".
		if (null != scope) {
			sb.append("&");
			sb.append(OAuth2.OAUTH_SCOPE);
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(scope, "UTF-8"));
			} catch (UnsupportedEncodingException e) {/* Never thrown */}
		}
		if (null != state) {
			sb.append("&");
			sb.append(OAuth2.OAUTH_STATE);
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(state, "UTF-8"));
			} catch (UnsupportedEncodingException e) {/* Never thrown */}
		}

		return sb.toString();
	}
}
