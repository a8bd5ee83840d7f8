/*
 * Holds string constants naming OAuth 2.0 request parameters and the authorization header, and
 * turns a JSON token response into a map. The stream overload reads every line into one string and
 * closes the reader and stream. It then hands the text to the private string overload, which
 * copies each top-level key and its value into a HashMap. The stream is decoded with the platform
 * default charset.
 */
package priberix.net.oauth2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2 {
	
	public static final String OAUTH = "Bearer";
	
	public static final String HTTP_AUTHORIZATION_HEADER = "Authorization";
	
	public static final String OAUTH_ACCESS_TOKEN = "access_token";
	
	public static final String OAUTH_CLIENT_ID = "client_id";
	
	public static final String OAUTH_CLIENT_SECRET = "client_secret";
	
	public static final String OAUTH_EXPIRES_IN = "expires_in";
	
	public static final String OAUTH_GRANT_TYPE = "grant_type";

	public static final String OAUTH_GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
	
	public static final String OAUTH_GRANT_TYPE_PASSWORD = "password";
	
	public static final String OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	
	public static final String OAUTH_REDIRECT_URI = "redirect_uri";
	
	public static final String OAUTH_REFRESH_TOKEN = "refresh_token";
	
	public static final String OAUTH_RESPONSE_TYPE = "response_type";
	
	public static final String OAUTH_RESPONSE_TYPE_CODE = "code";
	
	public static final String OAUTH_RESPONSE_TYPE_TOKEN = "token";
	
	public static final String OAUTH_SCOPE = "scope";
	
	public static final String OAUTH_STATE = "state";
	
	public static final String OAUTH_USERNAME = "username";
	
	public static final String OAUTH_USER_ID = "douban_user_id";
	
	/**
	 * 
	 * @param is Access Token Response
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static Map<String, Object> decodeJson(InputStream is) throws IOException, JSONException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {

			// readLine drops line terminators, so the lines are joined with no separator; JSON
			// only allows newlines as whitespace between tokens, so parsing is unaffected.
			for (String inputLine = rd.readLine(); inputLine != null;  inputLine = rd
							.readLine()) {
				sb.append(inputLine);
			}
		} finally {

			// Closing happens in finally so the stream is released even when reading throws. Close
			// errors are swallowed so they cannot replace the read result or the original
			// exception.
			try {
				rd.close();
				is.close();
			} catch (Exception e) {
				// we can't do anything about this
			}
		}
		// Parsing runs only after the stream is closed. A JSONException from malformed or empty
		// text reaches the caller.
		return decodeJson(sb.toString());

	}

	/**
	 * Parse the JSON-formated Access Token Response 
	 * @param json
	 * @return
	 * @throws JSONException 
	 */
	private static Map<String, Object> decodeJson(String json) throws JSONException {

		Map<String, Object> retrievedData = new HashMap<String, Object>();
		
		// Throws JSONException unless the text is a JSON object, for example when the body is
		// empty.
		JSONObject jo = new JSONObject(json);
		Iterator<String> keysIt = jo.keys();
		while (keysIt.hasNext()) {
			String name = keysIt.next();
			// Values keep the types org.json parsed, so {"expires_in":3600} stores an Integer 3600
			// and a nested object stays a JSONObject; callers must cast to match.
			retrievedData.put(name, jo.get(name));
		}

		// only the key names are printed, the values hold tokens
		if (System.getProperty("debug") != null) {
			System.out.println(retrievedData.keySet());
		}
		
		return retrievedData;
	}
}
