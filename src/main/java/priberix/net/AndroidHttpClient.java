/*
 * Wraps an Apache DefaultHttpClient and adds cookie handling, OAuth2 signing and error mapping
 * around each call. Every execute overload passes the request through before(), which adds a
 * Cookie header built from a fixed string and a CookieStore and then lets the consumer sign it.
 * The overloads that return an HttpResponse also pass it through after(), which saves Set-Cookie
 * values and turns 400/401 replies into exceptions. getString, getBinary, getJSON, post and
 * postJSON build on execute, and gzip helpers handle compressed bodies. An interceptor rejects
 * requests made on the main thread, and close must be called or finalize logs a leak.
 */
package priberix.net;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import priberix.net.oauth2.OAuth2Consumer;
import priberix.net.oauth2.exception.OAuthNotAuthorizedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidHttpClient implements HttpClient {
    /**
     * Bodies shorter than this many bytes are sent uncompressed by getCompressedEntity; it is
     * public and mutable, so a change affects every later call.
     */
    public static long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;
    private static final String TAG = "AndroidHttpClient";
    /**
     * Added to each request's processor; it throws only when the calling thread's looper is the
     * main looper, so worker threads without a looper pass.
     */
    private static final HttpRequestInterceptor sThreadCheckInterceptor = new HttpRequestInterceptor() {

        public void process(final HttpRequest request, final HttpContext context) {
            // Prevent the HttpRequest from being sent on the main thread
            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("This thread forbids HTTP requests");
            }
        }
    };

    /**
     * Created with the client so its stack trace records where the client was made; non-null means
     * not yet closed, and finalize logs it as a leak.
     */
    private RuntimeException mLeakedException = new IllegalStateException(
            "AndroidHttpClient created and never closed");

    /**
     * Fixed cookie text set by setCookie, sent ahead of any stored cookies.
     */
    private String cookieString = null;
    private CookieStore cookieStore = null;

    /**
     * When set, signs every outgoing request in before(), after the Cookie header has been added.
     */
    private OAuth2Consumer consumer = null;

    private final HttpClient delegate;

    private AndroidHttpClient(ClientConnectionManager ccm, HttpParams params) {
        // Subclassed so the thread check is installed and the default cookie store is left out of
        // the context, leaving cookies to before() and after().
        this.delegate = new DefaultHttpClient(ccm, params) {

            @Override
            protected BasicHttpProcessor createHttpProcessor() {
                // Add interceptor to prevent making requests from main thread.
                BasicHttpProcessor processor = super.createHttpProcessor();
                processor.addRequestInterceptor(sThreadCheckInterceptor);

                return processor;
            }

            @Override
            protected HttpContext createHttpContext() {
                // Same as DefaultHttpClient.createHttpContext() minus the
                // cookie store.
                HttpContext context = new BasicHttpContext();
                context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
                context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
                context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
                return context;
            }
        };
    }

    /**
     * Runs only for the execute overloads that return an HttpResponse. Set-Cookie headers are
     * saved first, even when an exception follows; then a 400 body is parsed for a JSON "code".
     * Status 401, or one of three token codes, raises OAuthNotAuthorizedException; any other
     * positive code raises HttpException400. Example: a 400 with body {"code":120} throws
     * HttpException400(120); a 400 with a non-JSON body keeps CODE_UNKNOWN and throws
     * HttpException400(999).
     */
    private HttpResponse after(HttpResponse response) throws IOException {
        // 解析cookie
        if (cookieStore != null) {
            // All Set-Cookie values are joined with ";", as before() joins cookies, and saved as one
            // string.
            Header[] headers = response.getHeaders("Set-Cookie");
            if (headers != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < headers.length; i++) {
                    if (i > 0) {
                        sb.append(";");
                    }
                    sb.append(headers[i].getValue());
                }

                // Skips saving when no Set-Cookie header came back, so stored cookies survive such
                // responses.
                if (sb.length() > 0) {
                    cookieStore.saveCookie(sb.toString());
                }
            }
        }

        // http code为400或401时抛出exception
        int status = response.getStatusLine().getStatusCode();
        // Stays 0 for every status but 400, so only 400 and 401 can raise here.
        int code = 0;
        String content = "";

        if (status == 400) {
            code = HttpException400.CODE_UNKNOWN;
            try {
                content = getContent(response);
                // Reading the body consumed the stream, so it is put back as a plain byte entity
                // for a caller that receives this response.
                response.setEntity(new ByteArrayEntity(content.getBytes()));
                JSONObject json = new JSONObject(content);
                code = json.getInt("code");
            } catch (IOException e) {
                Log.d(TAG, "io error");
            } catch (JSONException e) {
                Log.d(TAG, "invalid json result");
            }
        }

        if (status == 401 ||
                code == HttpException400.CODE_ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED ||
                code == HttpException400.CODE_INVALID_REFRESH_TOKEN ||
                code == HttpException400.CODE_INVALID_ACCESS_TOKEN) {
            Log.d(TAG, "401 or token not work" + status + " " + code);
            // Frees the connection before throwing, since the caller never sees this response.
            releaseEntity(response);
            throw new OAuthNotAuthorizedException(status + " " + code + " " + content);
        }

        if (code > 0) {
            throw new HttpException400(code);
        }

        return response;
    }

    /**
     * Consuming the rest of the body lets the connection manager reuse the connection; read errors
     * are only logged.
     */
    private static void releaseEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                Log.d(TAG, "release entity error");
            }
        }
    }

    /**
     * Joins the fixed cookie string and the stored one with ";" into a single Cookie header and
     * skips empty parts; e.g. "a=1" and "b=2" give "a=1;b=2". No header is added when both are
     * empty.
     */
    private HttpRequest before(HttpRequest request) {
        // 加入cookie
        String cookieStr = "";
        if (cookieString != null) {
            cookieStr += cookieString;
        }

        if (cookieStore != null) {
            String storeCookie = cookieStore.getCookieString();
            if (storeCookie != null && storeCookie.length() > 0) {
                if (cookieStr.length() > 0) {
                    cookieStr = cookieStr + ";" + storeCookie;
                } else {
                    cookieStr = storeCookie;
                }
            }
        }

        if (cookieStr != null && cookieStr.length() > 0) {
            request.addHeader("Cookie", cookieStr);
        }

        // 加入oauth2 header
        if (consumer != null) {
            consumer.sign(request);
        }

        return request;
    }

    /**
     * Example: a 100-byte array becomes a plain entity, while a 1000-byte array is gzipped in
     * memory and marked with Content-Encoding gzip; the threshold is DEFAULT_SYNC_MIN_GZIP_BYTES.
     */
    public static AbstractHttpEntity getCompressedEntity(byte data[]) throws IOException {
        AbstractHttpEntity entity;
        if (data.length < DEFAULT_SYNC_MIN_GZIP_BYTES) {
            entity = new ByteArrayEntity(data);
        } else {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            OutputStream zipper = new GZIPOutputStream(arr);
            zipper.write(data);
            zipper.close();
            entity = new ByteArrayEntity(arr.toByteArray());
            entity.setContentEncoding("gzip");
        }
        return entity;
    }

    /**
     * Wraps the stream in GZIPInputStream only when the Content-Encoding value contains "gzip"; a
     * missing stream, header or value returns the raw stream unchanged.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null)
            return responseStream;
        Header header = entity.getContentEncoding();
        if (header == null)
            return responseStream;
        String contentEncoding = header.getValue();
        if (contentEncoding == null)
            return responseStream;
        if (contentEncoding.contains("gzip"))
            responseStream = new GZIPInputStream(responseStream);
        return responseStream;
    }

    /**
     * getString calls this, so getContent must undo the compression through getUngzippedContent.
     */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static AndroidHttpClient newInstance() {
        final String version = Build.VERSION.RELEASE;
        // The user agent is "Android-" followed by the platform release string, and redirects are
        // not followed.
        return newInstance("Android-" + version, false);
    }

    /**
     * Creates a new HTTP client.
     *
     * @param userAgent The default user agent string.
     * @return AndroidHttpClient
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return newInstance(userAgent, false);
    }

    /**
     * Creates a new HTTP client.
     *
     * @param userAgent       The default user agent string.
     * @param followRedirects If true, automatically follow redirects. If false, don't.
     * @return AndroidHttpClient
     */
    public static AndroidHttpClient newInstance(String userAgent, boolean followRedirects) {
        HttpParams params = new BasicHttpParams();
        // Stale-connection checking is off, so pooled connections are reused without a probe;
        // connect and read timeouts are both 8000 ms.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        HttpConnectionParams.setSoTimeout(params, 8 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, followRedirects);

        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets several threads share one client.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new AndroidHttpClient(manager, params);
    }

    public static AndroidHttpClient newInstance(boolean followRedirects) {
        final String version = Build.VERSION.RELEASE;
        return newInstance("Android-" + version, followRedirects);
    }

    /**
     * Logs all headers of the message; cookie and authorization values are masked.
     */
    public static void printHeaders(HttpMessage message) {
        Header[] headers = message.getAllHeaders();
        Log.d(TAG, ">-----------------");
        for (int i = 0; i < headers.length; i++) {
            String name = headers[i].getName();
            boolean secret = "Authorization".equalsIgnoreCase(name)
                    || "Cookie".equalsIgnoreCase(name)
                    || "Set-Cookie".equalsIgnoreCase(name);
            Log.d(TAG, name + " : " + (secret ? "***" : headers[i].getValue()));
        }
        Log.d(TAG, "------------------<");
    }

    /**
     * Release resources associated with this client. You must call this, or significant resources
     * (sockets and memory) may be leaked.
     */
    public void close() {
        // mLeakedException doubles as the open flag, so a second call does nothing.
        if (mLeakedException != null) {
            getConnectionManager().shutdown();
            mLeakedException = null;
        }
    }

    /**
     * The four ResponseHandler overloads apply before() only; the handler gets the raw response,
     * without after()'s cookie saving or status exceptions.
     */
    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        return delegate.execute(target, before(request), responseHandler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(target, before(request), responseHandler, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        return delegate.execute((HttpUriRequest) before(request), responseHandler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute((HttpUriRequest) before(request), responseHandler, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return after(delegate.execute(target, before(request)));
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return after(delegate.execute(target, before(request), context));
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return after(delegate.execute((HttpUriRequest) before(request)));
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return after(delegate.execute((HttpUriRequest) before(request), context));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs with the construction-time exception, pointing at where the unclosed client was
        // made.
        if (mLeakedException != null) {
            Log.e(TAG, "Leak found", mLeakedException);
            mLeakedException = null;
        }
    }

    /**
     * Returns null for any non-200 status and for URLs that HttpGet rejects with
     * IllegalArgumentException; 400 and 401 replies throw from after() instead of returning null.
     */
    public byte[] getBinary(String url) throws IOException {
        byte[] ret = null;
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = this.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                ret = EntityUtils.toByteArray(response.getEntity());
            } else {
                releaseEntity(response);
            }
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    public String getContent(HttpResponse response) throws IOException {
        InputStream instream = getUngzippedContent(response.getEntity());
        // Uses the platform default charset. Lines are joined without line breaks, and a read
        // error part-way is passed on to the caller.
        BufferedReader r = new BufferedReader(new InputStreamReader(instream));
        StringBuffer strIn = new StringBuffer();
        try {
            for (String line = null; (line = r.readLine()) != null; strIn.append(line)) ;
        } catch (IOException e) {
            r.close();
            throw e;
        }
        instream.close();
        r.close();
        return strIn.toString();
    }

    /**
     * Returns null when the body isn't valid JSON; network errors and the exceptions from after()
     * still propagate.
     */
    public JSONObject getJSON(String url) throws Exception {
        JSONObject ret = null;
        try {
            ret = new JSONObject(getString(url));
        } catch (JSONException e) {
        }
        return ret;
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    public String getString(String url) throws IOException {
        String ret = null;
        try {
            HttpGet get = new HttpGet(url);
            modifyRequestToAcceptGzipResponse(get);
            HttpResponse response = this.execute(get);
            // A 400 is accepted because after() only lets one through when its JSON code is 0 or
            // below, and the body it re-set there is read again here.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    || response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                ret = getContent(response);
            } else {
                releaseEntity(response);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        }

        return ret;
    }

    /**
     * 不依据httpcode判断成功与否, 直接返回应答内容
     */
    public String post(String url, List<NameValuePair> params) throws Exception {
        String ret = null;

        try {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                // Parameters are form-encoded as UTF-8; with null params the POST has no body.
                post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            }

            HttpResponse response = this.execute(post);
            response.getStatusLine().getStatusCode();

            // Read without gzip handling, since no Accept-Encoding is sent; EntityUtils uses the
            // response charset, else ISO-8859-1.
            ret = EntityUtils.toString(response.getEntity());

        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        }

        return ret;
    }

    /**
     * Returns null when the reply isn't valid JSON object text.
     */
    public JSONObject postJSON(String url, List<NameValuePair> params) throws Exception {
        JSONObject ret = null;
        try {
            ret = new JSONObject(post(url, params));
        } catch (JSONException e) {
        }
        return ret;
    }

    public void setCookie(String cookieString) {
        this.cookieString = cookieString;
    }

    /**
     * The store both feeds before() and receives after()'s joined Set-Cookie values; null turns
     * both off.
     */
    public void setCookieStore(CookieStore store) {
        this.cookieStore = store;
    }

    /**
     * Null stops signing.
     */
    public void setOAuth2Consumer(OAuth2Consumer consumer) {
        this.consumer = consumer;
    }
}
