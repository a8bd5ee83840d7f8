/*
 * Builds and sends HTTP requests for the push SDK, keeping per-instance defaults that apply to
 * every call: host, user agent, timeouts, headers, and parameters seeded with the API key. Each
 * verb method merges those default parameters with the call's own through createParams and
 * configures a Request in addConfig. getResponse then reads the body as UTF-8, unwraps transport
 * exceptions and always disconnects. The setters return this so they can be chained before a call.
 */
package com.talderex.push.internal.api;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.talderex.push.DebugConfig;
import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Api {

    private static final String TAG = "DPush-v221";
    private static final String VERSION = "3";

    public static boolean DEBUG;
    private Context mContext;

    private String mHost;
    private String mApiKey;
    private String mUdid;

    private String mUserAgent;
    private int mConnectTimeout;
    private int mReadTimeout;

    /**
     * Sent as request headers on every call through addConfig.
     */
    protected final Map<String, String> mHeaders;
    /**
     * Default parameters merged into every request; the constructor seeds the "apikey" entry.
     */
    private final Map<String, String> mParams;

    /**
     * Connect and read timeouts start at 20 000 and 30 000 until a setter changes them, and the
     * user agent is taken from ArteryUtils for this context.
     */
    public Api(Context context, String host, String apikey) {
        mContext = context;
        mHost = host;
        mApiKey = apikey;
        mHeaders = new HashMap<String, String>();
        mParams = new ArrayMap<String, String>();
        mParams.put("apikey", mApiKey);
        mConnectTimeout = 20 * 1000;
        mReadTimeout = 30 * 1000;
        setUserAgent(ArteryUtils.getSdkUserAgent(context));
    }

    public Api setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    public Api setHost(String host) {
        mHost = host;
        return this;
    }

    public Api setApiKey(String apikey) {
        // Replaces the "apikey" entry in the default parameters that each request sends.
        return addParam("apikey", apikey);
    }

    public Api setUdid(String udid) {
        return addParam("udid", udid);
    }

    public Api setConnectTimeout(int value) {
        mConnectTimeout = value;
        return this;
    }

    public Api setReadTimeout(int value) {
        mReadTimeout = value;
        return this;
    }


    public Api addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public Api addParam(String key, String value) {
        // A key that is already present is overwritten, so the latest value wins.
        mParams.put(key, value);
        return this;
    }

    public Api addHeaders(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public Api addParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public String url(String path) {
        // Always builds an https URL with the current host.
        return url(mHost, path, true);
    }

    public String url(String host, String path, boolean ssl) {
        String pathPart = path.startsWith("/") ? path : "/" + path;
        String protocol = ssl ? "https://" : "http://";
        return protocol + host + pathPart;
    }

    public String get(String path) throws ApiError, IOException {
        return get(path, null);
    }

    public String get(String path, Map<String, String> params) throws IOException {
        // GET passes the merged params, each key and value URL-encoded, to Request.get; the other
        // verbs send them as a form body.
        Map<String, String> query = new ArrayMap<String, String>();
        // Both keys and values are URL-encoded, and a null value stays null.
        for (Map.Entry<String, String> param : createParams(params).entrySet()) {
            String value = param.getValue();
            query.put(URLEncoder.encode(param.getKey(), "UTF-8"),
                    value == null ? null : URLEncoder.encode(value, "UTF-8"));
        }
        Request req = Request.get(path, query, false);
        return getResponse(addConfig(req));
    }

    public String delete(String path) throws ApiError, IOException {
        return delete(path, null);
    }

    public String delete(String path, Map<String, String> params) throws IOException {
        Request req = Request.delete(path);
        return getResponse(addConfig(req).form(createParams(params)));
    }

    public String post(String path) throws ApiError, IOException {
        return post(path, null);
    }

    public String post(String path, Map<String, String> params) throws IOException {
        Request req = Request.post(path);
        return getResponse(addConfig(req).form(createParams(params)));
    }

    public String put(String path) throws ApiError, IOException {
        return put(path, null);
    }

    public String put(String path, Map<String, String> params) throws IOException {
        Request req = Request.put(path);
        return getResponse(addConfig(req).form(createParams(params)));
    }

    private String getResponse(Request req) throws IOException {
        Logger.v(TAG, "Request=" + req);
        try {
            if (DebugConfig.DEBUG) {
                Map<String, ?> headers = req.headers();
                for (Map.Entry<String, ?> header : headers.entrySet()) {
                    Logger.v(TAG, "Request.header "
                            + header.getKey() + "=" + header.getValue());
                }
                Logger.v(TAG, "Request.encoding=" + req.contentEncoding());
            }
            // The whole body is read and decoded as UTF-8.
            return new String(req.bytes(), "UTF-8");
        } catch (Request.HttpRequestException e) {
            // The cause is rethrown so callers see the original IOException; otherwise the wrapper
            // is wrapped again in a new IOException.
            if (e.getCause() != null) {
                throw e.getCause();
            } else {
                throw new IOException(e);
            }
        } finally {
            // The connection is released whether the read succeeds or throws.
            req.disconnect();
        }
    }

    private Map<String, String> createParams(Map<String, String> params) {
        // Call parameters are copied over the defaults, so if the default apikey is K and the call
        // passes apikey L, L is sent.
        Map<String, String> finalParams = new ArrayMap<String, String>();
        finalParams.putAll(mParams);
        if (params != null) {
            finalParams.putAll(params);
        }
        return finalParams;
    }

    private Request addConfig(Request req) {
        // Sets options on the same Request and returns it, following redirects, asking for gzip
        // and having the body decompressed before getResponse reads it.
        req.connectTimeout(mConnectTimeout)
                .readTimeout(mReadTimeout)
                .userAgent(mUserAgent)
                .headers(mHeaders)
                .followRedirects(true)
                .acceptCharset("UTF-8")
                .acceptGzipEncoding()
                .uncompress(true);
        return req;
    }
}
