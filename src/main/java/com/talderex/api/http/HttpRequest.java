/*
 * Wraps kevinsawicki's http-request. The factory methods open the request, putting GET and DELETE
 * parameters into the URL and keeping POST and PUT parameters to write later. The chained setters
 * configure the underlying request. getResponse writes the body, reads the status and text, and
 * turns the library's unchecked exception back into an IOException. Headers and settings have to
 * be applied before getResponse, since reading the code sends the request.
 */
package com.talderex.api.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The API client's HTTP request: kevinsawicki's http-request with the parameters taken from a
 * {@link RequestParams} (query string for GET and DELETE, form or multipart body for POST and
 * PUT) and the result read into a {@link HttpResponse}.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * Process-wide switch; when true each response logs its method, URL and status.
     */
    public static boolean DEBUG = false;

    /**
     * Thrown by the factory methods when the connection can't be made; its cause is the
     * IOException.
     */
    public static class HttpRequestException extends RuntimeException {
        /**
         * Only an IOException can be the cause, which lets getCause return it without a failing
         * cast.
         */
        public HttpRequestException(IOException cause) {
            super(cause);
        }

        @Override
        public IOException getCause() {
            return (IOException) super.getCause();
        }
    }

    private final com.github.kevinsawicki.http.HttpRequest mRequest;
    private final RequestParams mBody;

    private HttpRequest(com.github.kevinsawicki.http.HttpRequest request, RequestParams body) {
        mRequest = request;
        mBody = body;
    }

    /**
     * Static and passed to the library, so it affects all requests, not only this one.
     */
    public static void keepAlive(boolean keepAlive) {
        com.github.kevinsawicki.http.HttpRequest.keepAlive(keepAlive);
    }

    private static String withQuery(String uri, RequestParams params) {
        if (params == null || params.getParams().isEmpty()) {
            return uri;
        }
        return uri + (uri.contains("?") ? "&" : "?") + params.getParamString();
    }

    public static HttpRequest get(String uri) {
        return get(uri, null);
    }

    public static HttpRequest get(String uri, RequestParams params) {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.get(withQuery(uri, params)), null);
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            // The library's wrapper is swapped for this class's, keeping the same IOException
            // cause.
            throw new HttpRequestException(e.getCause());
        }
    }

    public static HttpRequest delete(String uri) {
        return delete(uri, null);
    }

    public static HttpRequest delete(String uri, RequestParams params) {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.delete(withQuery(uri, params)), null);
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    public static HttpRequest post(String uri) {
        return post(uri, null);
    }

    public static HttpRequest post(String uri, RequestParams params) {
        try {
            // Parameters aren't written here; getResponse sends them as the body.
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.post(uri), params);
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    public static HttpRequest put(String uri) {
        return put(uri, null);
    }

    public static HttpRequest put(String uri, RequestParams params) {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.put(uri), params);
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    public URL getUrl() {
        return mRequest.url();
    }

    /**
     * The headers set on this request so far.
     */
    public Map<String, List<String>> getHeaders() {
        // HttpURLConnection refuses request properties once connected, so this works only before
        // getResponse.
        return mRequest.getConnection().getRequestProperties();
    }

    public HttpURLConnection getConnection() {
        return mRequest.getConnection();
    }

    public HttpRequest header(String name, String value) {
        mRequest.header(name, value);
        return this;
    }

    public HttpRequest setConnectTimeout(int timeoutMillis) {
        mRequest.connectTimeout(timeoutMillis);
        return this;
    }

    public HttpRequest setReadTimeout(int timeoutMillis) {
        mRequest.readTimeout(timeoutMillis);
        return this;
    }

    public HttpRequest setUserAgent(String userAgent) {
        // A null agent leaves the header untouched.
        if (userAgent != null) {
            mRequest.userAgent(userAgent);
        }
        return this;
    }

    public HttpRequest followRedirects(boolean follow) {
        mRequest.followRedirects(follow);
        return this;
    }

    public HttpRequest acceptCharset(String charset) {
        mRequest.acceptCharset(charset);
        return this;
    }

    public HttpRequest acceptGzipEncoding() {
        // uncompress(true) makes the body read back decompressed when the server answers with
        // gzip.
        mRequest.acceptGzipEncoding().uncompress(true);
        return this;
    }

    public HttpRequest trustAllHosts() {
        mRequest.trustAllHosts();
        return this;
    }

    public HttpRequest trustAllCerts() {
        mRequest.trustAllCerts();
        return this;
    }

    /**
     * Sends the request (with its body, if any) and reads the status and the body.
     */
    public HttpResponse getResponse() throws IOException {
        try {
            // Any file makes the whole body multipart, with text params as plain parts and files
            // named by their file name; otherwise text params go as a UTF-8 form.
            if (mBody != null) {
                if (mBody.hasFiles()) {
                    for (Map.Entry<String, String> e : mBody.getParams().entrySet()) {
                        mRequest.part(e.getKey(), e.getValue());
                    }
                    for (Map.Entry<String, File> e : mBody.getFiles().entrySet()) {
                        mRequest.part(e.getKey(), e.getValue().getName(), e.getValue());
                    }
                } else {
                    mRequest.form(mBody.getParams(), "UTF-8");
                }
            }
            // code() sends the request and waits for the status; the body is read afterwards as
            // UTF-8.
            int code = mRequest.code();
            String body = mRequest.body("UTF-8");
            if (DEBUG) {
                Log.d(TAG, mRequest.method() + " " + mRequest.url() + " -> " + code);
            }
            return new HttpResponse(code, body);
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            // Failures while sending or reading reach the caller as the underlying IOException.
            throw e.getCause();
        }
    }

    @Override
    public String toString() {
        return mRequest.toString();
    }
}
