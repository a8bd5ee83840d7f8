/*
 * Wraps an HTTP client for a token-based REST API. It holds the client key, secret, redirect URL,
 * optional device udid and the current Session, and it gets a Session by posting one of several
 * grants to the token URL. Requests go through get, post, put or delete. Each of these adds the
 * udid, adds a Bearer header from the session when asked, and passes the request through
 * configHttpRequest for timeouts, user agent and headers. Each then follows up to three 3xx
 * replies by taking the response body as the next URI. parseResponse turns any status of 300 or
 * above into an ApiError and otherwise returns the body as a string.
 */
package com.talderex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.HttpResponse;
import com.talderex.api.http.RequestHeaders;
import com.talderex.api.http.RequestParams;
import com.talderex.model.Session;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {

  /**
   * Callback set through setOnConfigHttpRequest. configHttpRequest calls config on each outgoing
   * request after the built-in settings, then asks trustAll whether to call trustAllHosts and
   * trustAllCerts on that request.
   */
  public static interface OnConfigHttpRequest {
    public void config(final HttpRequest request);

    public boolean trustAll(final HttpRequest request);
  }

  public final static String OPENID_TYPE_QQ = "103";
  public final static String OPENID_TYPE_SINA = "104";
  protected final static String TAG = "PriberixApi";
  private static final String VERSION_2 = "2.0";
  private static final String DOUBAN_URL = "www.talderex.com";
  private static final String API_HOST = "api.talderex.com";
  /**
   * Format with one positional placeholder that takes a host. The constructor and setDoubanHost
   * both fill it to build the token endpoint that every login variant and relogin post to.
   */
  private static final String API_TOKEN_URL = "https://%1$s/service/auth2/token";
  /**
   * Static, so it is shared by all instances. setDebug also copies it into HttpRequest.DEBUG and
   * Session.DEBUG; assigning this field directly changes only this class's logging.
   */
  public static boolean DEBUG = false;

  protected Context mContext;
  /**
   * Replaced as a whole by setOAuth2Url, or rebuilt from a host by setDoubanHost; whichever of the
   * two is called last wins.
   */
  private String mTokenUrl;
  /**
   * Host used by url(path) and url(path, useHttps); changing it does not touch mTokenUrl.
   */
  private String mHost = API_HOST;

  protected String mKey;
  protected String mSecret;
  protected String mRedirectUrl;
  /**
   * May hold a session with no access token; getSession hides such a session by returning null.
   */
  protected Session mSession;

  private Gson mGson;

  private int mConnectTimeout;
  private int mReadTimeout;

  private String mUserAgent;
  private String mUdid;

  /**
   * Filled by addHeader and copied onto every request in configHttpRequest, before the per-call
   * headers are applied.
   */
  protected final Map<String, String> mClientHeaderMap;

  public Api(final Context context, final String key, final String secret, final String redirectUrl) {
    this(context, key, secret, redirectUrl, null, null, JsonUtils.getGson());
  }

  public Api(final Context context, final String key, final String secret, final String redirectUrl, final Session session) {
    this(context, key, secret, redirectUrl, session, null, JsonUtils.getGson());
  }

  public Api(final Context context, final String key, final String secret, final String redirectUrl, final String udid) {
    this(context, key, secret, redirectUrl, null, udid, JsonUtils.getGson());
  }

  public Api(final Context context, final String key, final String secret, final String redirectUrl, final Session session,
      final String udid) {
    this(context, key, secret, redirectUrl, session, udid, JsonUtils.getGson());
  }

  /**
   * Timeouts start at 20 000 ms for connect and 30 000 ms for read. A non-null gson is also
   * installed as the shared JsonUtils instance, so other users of JsonUtils see it; null keeps the
   * current shared one. The user agent is built last because it reads mContext.
   */
  public Api(final Context context, final String key, final String secret, final String redirectUrl, final Session session,
      final String udid, final Gson gson) {
    this.mContext = context;
    this.mTokenUrl = String.format(API_TOKEN_URL, DOUBAN_URL);
    this.mSession = session;
    this.mKey = key;
    this.mSecret = secret;
    this.mRedirectUrl = redirectUrl;
    this.mConnectTimeout = 20 * 1000;
    this.mReadTimeout = 30 * 1000;
    this.mUdid = udid;
    this.mClientHeaderMap = new HashMap<String, String>();
    if (gson == null) {
      this.mGson = JsonUtils.getGson();
    } else {
      this.mGson = gson;
      JsonUtils.setGson(gson);
    }

    // Below API level 9 keep-alive is turned off through a static HttpRequest call, so the setting
    // is not limited to this instance.
    if (Build.VERSION.SDK_INT < 9) {
      HttpRequest.keepAlive(false);
    }

    setUserAgent(generateUserAgent(mContext));

  }

  public Api setUdid(final String udid) {
    this.mUdid = udid;
    return this;
  }
  
  public Api setUserAgent(final String userAgent){
    if (DEBUG) {
      Log.d(TAG, "User-Agent:" + userAgent);
    }
    this.mUserAgent = userAgent;
    return this;
  }

  public String getUserAgent() {
    return mUserAgent;
  }

  /**
   * Returns null unless the stored session has a non-null, non-empty access token. The default
   * get, post and delete overloads use this null check to decide whether to send a token, and
   * relogin uses it before reading refreshToken.
   */
  public Session getSession() {
    return (mSession != null && mSession.accessToken != null && !mSession.accessToken.equals("")) ? mSession : null;
  }

  public Api setSession(final Session session) {
    mSession = session;
    return this;
  }

  /**
   * Produces api-client/2.0, the package name, then /versionName(versionCode) when the package
   * lookup succeeds, then Android/ with the SDK level, product, manufacturer and model. For
   * example, versionName 1.2 and versionCode 12 give /1.2(12) after the package name. A null
   * context gives a null user agent.
   */
  private String generateUserAgent(final Context context) {

    if (context == null) {
      return null;
    }
    final StringBuilder builder = new StringBuilder();
    builder.append("api-client/").append(VERSION_2);

    // get package info
    final String packageName = context.getApplicationContext().getPackageName();
    builder.append(" ").append(packageName);

    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (packageInfo != null) {
      builder.append("/").append(packageInfo.versionName).append("(").append(packageInfo.versionCode).append(")");
    }

    // get system info
    builder.append(" Android/").append(Build.VERSION.SDK_INT);

    try {
      builder.append(" ").append(Build.PRODUCT);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    try {
      builder.append(" ").append(Build.MANUFACTURER);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    try {
      builder.append(" ").append(Build.MODEL);
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return builder.toString();
  }

  public String getUdid() {
    return mUdid;
  }

  public boolean isDebug() {
    return DEBUG;
  }

  /**
   * Sets the static flags of Api, HttpRequest and Session together, so one call switches debug
   * logging for every instance.
   */
  public Api setDebug(final boolean isDebug) {
    DEBUG = isDebug;
    HttpRequest.DEBUG = isDebug;
    Session.DEBUG = isDebug;
    return this;
  }

  public String getApikey() {
    return mKey;
  }

  public Api addHeader(final String name, final String value) {
    mClientHeaderMap.put(name, value);
    return this;
  }

  public String getApiHost() {
    return mHost;
  }

  public Api setApiHost(final String apiHost) {
    mHost = apiHost;
    return this;
  }

  /**
   * Rebuilds the token URL from API_TOKEN_URL with the given host; unlike setApiHost it leaves
   * mHost unchanged.
   */
  public Api setDoubanHost(final String host) {
    mTokenUrl = String.format(API_TOKEN_URL, host);
    return this;
  }

  public Api setOAuth2Url(final String oauth2Url) {
    mTokenUrl = oauth2Url;
    return this;
  }

  public Api setConnectTimeout(final int timeoutMillis) {
    mConnectTimeout = timeoutMillis;
    return this;
  }

  public Api setReadTimeout(final int timeoutMillis) {
    mReadTimeout = timeoutMillis;
    return this;
  }

  public int getConnectionTimeout() {
    return mConnectTimeout;
  }

  public int getReadTimeout() {
    return mReadTimeout;
  }

  public Session login(final String loginCode) throws ApiError, IOException {
    return login(loginCode, false);
  }

  /**
   * Authorization-code grant: posts the client credentials, redirect URI and code to the token
   * URL. post(uri, params) sends no apikey and adds a Bearer token only when a session is already
   * set. The create time is stamped locally in whole seconds; for example, 1 234 567 ms gives
   * 1234.
   */
  public Session login(final String loginCode, final boolean autoSetSession) throws ApiError, IOException {
    final RequestParams params = new RequestParams();
    params.put("client_id", mKey);
    params.put("client_secret", mSecret);
    params.put("redirect_uri", mRedirectUrl);
    params.put("grant_type", "authorization_code");
    params.put("code", loginCode);

    // A status of 300 or more that is not followed as a redirect comes out of post as ApiError, so
    // the body reaches Gson only on success.
    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;
  }

  public Session login(final String openId, final String source, final String openIdType, final String openIdAppId, final String openIdAccessToken)
      throws IOException, ApiError {
    return login(openId, source, openIdType, openIdAppId, openIdAccessToken, false);
  }

  /**
   * Openid grant. Unlike the other variants, it checks its arguments first and throws
   * IllegalArgumentException if any one is null, and it sends no redirect URI.
   */
  public Session login(final String openId, final String source, final String openIdType, final String openIdAppId, final String openIdAccessToken,
      final boolean autoSetSession) throws IOException, ApiError {
    if (openId == null || source == null || openIdType == null || openIdAppId == null || openIdAccessToken == null) {
      throw new IllegalArgumentException("any can not be null");
    }

    final RequestParams params = new RequestParams();
    params.put("client_id", mKey);
    params.put("client_secret", mSecret);
    params.put("grant_type", "openid");
    params.put("openid", openId);
    params.put("source", source);
    params.put("openid_type", openIdType);
    params.put("openid_appid", openIdAppId);
    params.put("openid_access_token", openIdAccessToken);

    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;
  }

  public Session login(final String username, final String password) throws ApiError, IOException {
    return login(username, password, false);
  }

  /**
   * Password grant: sends the username and password with the client credentials and redirect URI;
   * the parsing, time stamp and optional setSession steps match the code grant.
   */
  public Session login(final String username, final String password, final boolean autoSetSession) throws ApiError, IOException {
    final RequestParams params = new RequestParams();
    params.put("client_id", mKey);
    params.put("client_secret", mSecret);
    params.put("redirect_uri", mRedirectUrl);
    params.put("grant_type", "password");
    params.put("username", username);
    params.put("password", password);

    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;
  }

  /**
   * Exchange-token grant that takes the client id and secret as arguments instead of using mKey
   * and mSecret, and sends no redirect URI.
   */
  public Session login(final String clientId, final String clientSecret, final String exchangeToken, final boolean autoSetSession) throws ApiError,
      IOException {
    final RequestParams params = new RequestParams();
    params.put("client_id", clientId);
    params.put("client_secret", clientSecret);
    params.put("grant_type", "exchange_token");
    params.put("exchange_token", exchangeToken);

    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;

  }

  public Session loginWithCode(final String clientId, final String clientSecret, final String loginCode) throws IOException, ApiError {
    return loginWithCode(clientId, clientSecret, loginCode, false);
  }

  /**
   * Grant type web_register with a login_code parameter. The two-argument overload below fills the
   * client id and secret from mKey and mSecret.
   */
  public Session loginWithCode(final String clientId, final String clientSecret, final String loginCode, final boolean autoSetSession) throws IOException,
      ApiError {
    final RequestParams params = new RequestParams();
    params.put("client_id", clientId);
    params.put("client_secret", clientSecret);
    params.put("grant_type", "web_register");
    params.put("login_code", loginCode);

    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;
  }

  public Session loginWithCode(final String loginCode, final boolean autoSetSession) throws IOException, ApiError {
    return loginWithCode(mKey, mSecret, loginCode, autoSetSession);
  }

  public Session relogin() throws ApiError, IOException {
    return relogin(false);
  }

  /**
   * Refresh-token grant. It returns null without any request when there is no usable session (see
   * getSession) or the session has no refresh token. The post may also carry the old access token
   * as Bearer, because post adds it whenever a session exists. The new session replaces the old
   * one only when autoSetSession is true.
   */
  public Session relogin(final boolean autoSetSession) throws ApiError, IOException {
    if (getSession() == null || getSession().refreshToken == null) {
      return null;
    }

    final RequestParams params = new RequestParams();
    params.put("client_id", mKey);
    params.put("client_secret", mSecret);
    params.put("redirect_uri", mRedirectUrl);
    params.put("grant_type", "refresh_token");
    params.put("refresh_token", getSession().refreshToken);

    final Session s = getGson().fromJson(post(mTokenUrl, params), Session.class);
    s.create = System.currentTimeMillis() / 1000;
    if (DEBUG) {
      Log.d(TAG, s.toString());
    }
    if (autoSetSession) {
      setSession(s);
    }
    return s;
  }

  /**
   * Only clears the local session, with no server call; later default requests then send no
   * Authorization header.
   */
  public void logout() {
    mSession = null;
  }

  /**
   * The body is read before the status check, so the ApiError built from it can parse code, msg
   * and request. Every status of 300 or above throws.
   */
  public String parseResponse(final HttpResponse res) throws ApiError, IOException {
    final int statusCode = res.getResponseCode();

    if (DEBUG) {
      Log.d(TAG, "response=" + res.toString());
    }
	
    final String body;
	
    body = res.getResponseContent();
    if (statusCode >= 300) {
      throw new ApiError(statusCode, body);
    }
    return body;
  }

  public String url(final String path) {
    return url(path, true);
  }

  public String url(final String path, final boolean useHttps) {
    return url(mHost, path, useHttps);
  }

  public String url(final String host, final String path, final boolean useHttps) {
    final StringBuilder builder = new StringBuilder();

    if (useHttps) {
      builder.append("https://");
    } else {
      builder.append("http://");
    }

    builder.append(host);

    if (!path.startsWith("/")) {
      builder.append("/");
    }

    builder.append(path);

    return builder.toString();
  }

  /**
   * Appends the params string with ? or &, depending on whether uri already has a query. If uri is
   * /x?a=1 and getParamString gives b=2, the result is /x?a=1&b=2. Null params leave uri
   * unchanged.
   */
  protected String urlWithQueryString(String uri, final RequestParams params) {
    if (params != null) {
      final String paramString = params.getParamString();
      if (!uri.contains("?")) {
        uri += "?" + paramString;
      } else {
        uri += "&" + paramString;
      }
    }

    if (DEBUG) {
      Log.d(TAG, "get " + uri);
    }

    return uri;
  }

  public Gson getGson() {
    return mGson;
  }

  public String get(final String uri) throws ApiError, IOException {
    return get(uri, null);
  }

  /**
   * Sends the token whenever getSession is non-null.
   */
  public String get(final String uri, final RequestParams params) throws ApiError, IOException {
    return get(uri, params, getSession() != null);
  }

  /**
   * With explicit headers this overload never sends the token.
   */
  public String get(final String uri, final RequestParams params, final RequestHeaders headers) throws ApiError, IOException {
    return get(uri, params, headers, false);
  }

  public String get(final String uri, final RequestParams params, final boolean addToken) throws ApiError, IOException {
    return get(uri, params, null, addToken);
  }

  /**
   * apikey and, when set, udid are put into params, so a caller's params object is changed in
   * place. Only the first attempt sends params, so a redirected request carries neither apikey nor
   * udid unless the new URI has them. Each attempt rebuilds the request, adds the token again and
   * calls configHttpRequest again.
   */
  public String get(String uri, RequestParams params, final RequestHeaders headers, final boolean addToken) throws ApiError, IOException {
    HttpRequest http;

    if (params == null) {
      params = new RequestParams();
    }
    params.put("apikey", mKey);

    if (mUdid != null) {
      params.put("udid", mUdid);
    }

    int redirectCount = 0;

    // At most three attempts; if all three get a redirect status, the loop ends and an IOException
    // is thrown.
    for (; redirectCount < 3; ++redirectCount) {
      try {
        if (redirectCount == 0) {
          http = HttpRequest.get(uri, params);
        } else {
          http = HttpRequest.get(uri);
        }

      } catch (final HttpRequest.HttpRequestException e) {
        // Rethrows the wrapped cause of HttpRequestException rather than the wrapper itself.
        throw e.getCause();
      }

      if (DEBUG) {
        Log.d(TAG, "get url = " + http.getUrl().toString());
      }

      // add token
      if (uri.startsWith("https") && getSession() != null && addToken) {
        // Added only when the current URI starts with https, so after a redirect to an http URI
        // the token is not sent even when addToken is true.
        http.header("Authorization", String.format("Bearer %s", getSession().accessToken));
      }

      http = configHttpRequest(http, headers);
      // print Debug Message
      printRequest(http, DEBUG);

      final HttpResponse res = http.getResponse();
      final int statusCode = res.getResponseCode();

      // Only 300 to 305 and 307 count as redirects. Everything else, including 306 and 308, goes
      // to parseResponse, which returns the body below 300 and throws ApiError otherwise.
      if (statusCode < 300 || statusCode > 307 || statusCode == 306) {
        return parseResponse(res);
      }

      // redirect to new host/path
      if (redirectCount >= 3) {
        break;
      }
      if (DEBUG) {
        Log.d(TAG, "redirect url = " + res.getResponseContent());
      }
      // The next URI is the whole response body, not a Location header.
      uri = res.getResponseContent();
    }

    throw new IOException("redirect too many");
  }

  /**
   * Sends no apikey; the token is added only when getSession is non-null.
   */
  public String post(final String uri, final RequestParams params) throws ApiError, IOException {
    return post(uri, params, false);
  }

  public String post(final String uri, final RequestParams params, final RequestHeaders headers) throws ApiError, IOException {
    return post(uri, params, headers, false);
  }

  public String post(final String uri, final RequestParams params, final boolean addApiKey) throws ApiError, IOException {
    return post(uri, params, addApiKey, getSession() != null ? true : false);
  }

  public String post(final String uri, final RequestParams params, final RequestHeaders headers, final boolean addApiKey) throws ApiError, IOException {
    return post(uri, params, headers, addApiKey, getSession() != null ? true : false);
  }

  public String post(final String uri, final RequestParams params, final boolean addApiKey, final boolean addToken) throws IOException, ApiError {
    return post(uri, params, null, addApiKey, addToken);
  }

  /**
   * udid is added to the URI query before the loop, using & if a ? is already present, for example
   * /x?a=1 becomes /x?a=1&udid=u. The apikey, when requested, goes into params, which are changed
   * in place. Unlike get, every redirected attempt posts the same params again.
   */
  public String post(String uri, final RequestParams params, final RequestHeaders headers, final boolean addApiKey, final boolean addToken)
      throws IOException, ApiError {
    HttpRequest http;
    int redirectCount = 0;

    if (mUdid != null) {
      if (uri.contains("?")) {
        uri += "&udid=" + mUdid;
      } else {
        uri += "?udid=" + mUdid;
      }
    }

    if (addApiKey) {
      params.put("apikey", mKey);
    }

    for (; redirectCount < 3; ++redirectCount) {
      try {
        http = HttpRequest.post(uri, params);
      } catch (final HttpRequest.HttpRequestException e) {
        throw e.getCause();
      }

      // add token
      if (uri.startsWith("https") && getSession() != null && addToken) {
        http.header("Authorization", String.format("Bearer %s", getSession().accessToken));
      }

      http = configHttpRequest(http, headers);
      // print Debug Message
      printRequest(http, DEBUG);

      final HttpResponse res = http.getResponse();
      final int statusCode = res.getResponseCode();

      if (statusCode < 300 || statusCode > 307 || statusCode == 306) {
        return parseResponse(res);
      }

      // redirect to new host/path
      if (redirectCount >= 3) {
        break;
      }
      if (DEBUG) {
        Log.d(TAG, "redirect url = " + res.getResponseContent());
      }
      uri = res.getResponseContent();
    }

    throw new IOException("redirect too many");
  }

  /**
   * Unlike the default get, post and delete overloads, put asks for the token by default; it is
   * still added only when getSession is non-null and the URI is https.
   */
  public String put(final String uri, final RequestParams params) throws ApiError, IOException {
    return put(uri, params, true);
  }

  public String put(final String uri, final RequestParams params, final boolean addToken) throws IOException, ApiError {
    return put(uri, params, null, addToken);
  }

  /**
   * Same flow as post without an apikey: udid is added to the URI once before the loop, and params
   * are sent again on every attempt.
   */
  public String put(String uri, final RequestParams params, final RequestHeaders headers, final boolean addToken) throws IOException, ApiError {
    HttpRequest http;
    int redirectCount = 0;

    if (mUdid != null) {
      if (uri.contains("?")) {
        uri += "&udid=" + mUdid;
      } else {
        uri += "?udid=" + mUdid;
      }
    }

    for (; redirectCount < 3; ++redirectCount) {
      try {
        http = HttpRequest.put(uri, params);
      } catch (final HttpRequest.HttpRequestException e) {
        throw e.getCause();
      }

      // add token
      if (uri.startsWith("https") && getSession() != null && addToken) {
        http.header("Authorization", String.format("Bearer %s", getSession().accessToken));
      }

      http = configHttpRequest(http, headers);
      // print Debug Message
      printRequest(http, DEBUG);

      final HttpResponse res = http.getResponse();
      final int statusCode = res.getResponseCode();

      if (statusCode < 300 || statusCode > 307 || statusCode == 306) {
        return parseResponse(res);
      }

      // redirect to new host/path
      if (redirectCount >= 3) {
        break;
      }
      if (DEBUG) {
        Log.d(TAG, "redirect url = " + res.getResponseContent());
      }
      uri = res.getResponseContent();
    }

    throw new IOException("redirect too many");
  }

  public String delete(final String uri) throws ApiError, IOException {
    return delete(uri, null, getSession() != null);
  }

  public String delete(final String uri, final RequestParams params, final boolean addToken) throws IOException, ApiError {
    return delete(uri, params, null, addToken);
  }

  /**
   * Like get, params go only with the first attempt. The udid is added to the URI once before the
   * loop, so a redirect URI taken from the body is used exactly as received.
   */
  public String delete(String uri, final RequestParams params, final RequestHeaders headers, final boolean addToken) throws IOException, ApiError {
    HttpRequest http;
    int redirectCount = 0;

    if (mUdid != null) {
      if (uri.contains("?")) {
        uri += "&udid=" + mUdid;
      } else {
        uri += "?udid=" + mUdid;
      }
    }

    for (; redirectCount < 3; ++redirectCount) {
      try {
        if (redirectCount == 0) {
          http = HttpRequest.delete(uri, params);
        } else {
          http = HttpRequest.delete(uri);
        }
      } catch (final HttpRequest.HttpRequestException e) {
        throw e.getCause();
      }

      if (DEBUG) {
        Log.d(TAG, "delete url = " + http.getUrl().toString());
      }

      // add token
      if (uri.startsWith("https") && getSession() != null && addToken) {
        http.header("Authorization", String.format("Bearer %s", getSession().accessToken));
      }

      http = configHttpRequest(http, headers);
      // print Debug Message
      printRequest(http, DEBUG);

      final HttpResponse res = http.getResponse();
      final int statusCode = res.getResponseCode();

      if (statusCode < 300 || statusCode > 307 || statusCode == 306) {
        return parseResponse(res);
      }

      // redirect to new host/path
      if (redirectCount >= 3) {
        break;
      }
      if (DEBUG) {
        Log.d(TAG, "redirect url = " + res.getResponseContent());
      }
      uri = res.getResponseContent();
    }

    throw new IOException("redirect too many");
  }

  /**
   * Order of steps: timeouts, then client-wide headers from addHeader, then user agent, redirect,
   * charset and gzip settings. The optional callback runs after these, so it sees every earlier
   * setting. Per-call headers are applied last.
   */
  protected HttpRequest configHttpRequest(final HttpRequest http, final Map<String, String> headers) {
    http.setConnectTimeout(mConnectTimeout);
    http.setReadTimeout(mReadTimeout);

    for (final String key : mClientHeaderMap.keySet()) {
      http.header(key, mClientHeaderMap.get(key));
    }

    http.setUserAgent(mUserAgent)
        .followRedirects(true)
        .acceptCharset("UTF-8")
        .acceptGzipEncoding();
    if (mOnConfigHttpRequest != null) {
      mOnConfigHttpRequest.config(http);
      // trustAll is asked only after config has run, and only when a callback is set.
      if (mOnConfigHttpRequest.trustAll(http)) {

        http.trustAllHosts().trustAllCerts();
      }
    }

    if (headers != null) {
      for (final String key : headers.keySet()) {
        http.header(key, headers.get(key));
      }
    }
    return http;
  }

  /**
   * Null by default, in which case configHttpRequest skips both callback steps.
   */
  private OnConfigHttpRequest mOnConfigHttpRequest;

  public void setOnConfigHttpRequest(OnConfigHttpRequest onConfigHttpRequest) {
    this.mOnConfigHttpRequest = onConfigHttpRequest;
  }

  /**
   * Logs one line per header value and only when debug is true; headers with null or empty value
   * lists are skipped.
   */
  private void printRequest(HttpRequest http, boolean debug) {
    if (!debug) {
      return;
    }
    Log.d(TAG, "=============== HttpRequest header Begin ========================");

    Map<String, List<String>> headers = http.getHeaders();

    if (headers != null) {
      for (Map.Entry<String, List<String>> header : headers.entrySet()) {
        if (header != null && header.getValue() != null && header.getValue().size() > 0) {
          for (String value : header.getValue()) {
            // keep the access token out of the log
            if ("Authorization".equalsIgnoreCase(header.getKey())) {
              value = "***";
            }
            Log.d(TAG, header.getKey() + ": " + value);
          }
        }
      }
    }
    Log.d(TAG, "=============== HttpRequest header End ========================");
  }

}
