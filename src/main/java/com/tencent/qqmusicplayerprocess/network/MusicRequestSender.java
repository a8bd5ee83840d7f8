/*
 * Turns each MusicRequest into an OkHttp call on one lazily built client, keeps the live call
 * under an integer id so it can be cancelled, retries transport failures and maps every outcome to
 * a NetworkResponse for the handler. send prepares the body, lets the configured request filter
 * take the request, and then enqueue builds the HTTP request with toHttpRequest. A successful
 * module request is split by toModuleResponse into one ModuleData per key, in the order prepare
 * wrote them. The calls map is the state that send, cancel and the callbacks share: once an id has
 * no entry, any later result for it is dropped.
 */
package com.tencent.qqmusicplayerprocess.network;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.network.CycloneHeaderConfig;
import com.tencent.blackkey.backend.adapters.network.NetworkConfigurator;
import com.tencent.qqmusiccommon.cgi.request.CgiRequest;
import com.tencent.qqmusiccommon.cgi.request.ModuleRequestArgs;
import com.tencent.qqmusiccommon.cgi.response.ModuleResp;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler;
import com.tencent.qqmusiccommon.util.parser.JsonParser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lib.cyclone.core.CycloneBuilder;
import lib.cyclone.core.config.UserAgentProvider;
import lib.cyclone.core.config.hook.RequestFilter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends {@link MusicRequest}s over HTTP and hands each result to its handler, on the network
 * thread. A module request is posted as JSON to the CGI server; its answer
 * {"code": 0, "&lt;key&gt;": {"code": 0, "data": {...}}} becomes a {@link ModuleResp}.
 */
public final class MusicRequestSender {
    private static final String TAG = "MusicRequestSender";

    /**
     * Codes for NetworkResponse.code: 0 is success, and the 100000x values are set here for
     * transport, HTTP and parse failures. CODE_NO_MODULE_RESULT is only used as a module's retCode
     * when its object has no usable code.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_NETWORK = 1000001;
    public static final int CODE_CONNECT_FAILED = 1000002;
    public static final int CODE_TIMEOUT = 1000003;
    public static final int CODE_HTTP_ERROR = 1000004;
    public static final int CODE_PARSE_ERROR = 1000005;
    public static final int CODE_NO_MODULE_RESULT = 1000008;

    /** This device's id on the WNS channel; 0 while the channel has given none. */
    public static volatile long wid = 0L;

    /**
     * Media type of a body when the request set no Content-Type header.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The first id handed out is 1, since incrementAndGet adds before it returns.
     */
    private static final AtomicInteger ids = new AtomicInteger(0);
    /**
     * Request id to its current Call. A retry puts its new Call under the same id, so cancel
     * reaches the latest attempt; the entry goes when the final result is delivered or on cancel.
     */
    private static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    /**
     * volatile is needed for the double-checked locking in client().
     */
    private static volatile OkHttpClient client;

    private MusicRequestSender() {
    }

    /**
     * One client for all requests, with 15 s connect and 20 s read timeouts; the second null check
     * inside the lock keeps two racing threads from building two clients.
     */
    private static OkHttpClient client() {
        if (client == null) {
            synchronized (MusicRequestSender.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * The id is taken before the filter runs, so a filtered request still gets an id, but its
     * handler is never called and cancel finds no call. prepare runs first so the filter and
     * toHttpRequest see the written module body and keys.
     */
    public static int send(@NonNull MusicRequest request, @NonNull ResponseHandler handler) {
        final int id = ids.incrementAndGet();
        request.prepare();
        RequestFilter filter = CycloneBuilder.settings.getRequestFilter();
        if (filter != null && filter.filter(request)) {
            return id;
        }
        // The retry count is read once; e.g. retryCount 2 allows up to three attempts.
        enqueue(id, request, handler, request.getRetryCount());
        return id;
    }

    /**
     * The handler of a cancelled request is not called.
     */
    public static void cancel(int id) {
        // With the entry gone, a late onFailure or onResponse of this call finds no match and
        // drops its result.
        Call call = calls.remove(id);
        if (call != null) {
            call.cancel();
        }
    }

    private static Request toHttpRequest(MusicRequest request) {
        String url = request.getUrl();
        if (request.isModuleRequest() && CycloneBuilder.cgi.getOverrideForceHttp() && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        Request.Builder builder = new Request.Builder().url(url);
        UserAgentProvider userAgent = CycloneBuilder.settings.getUserAgentImpl();
        // The configured user agent is set only when the request gave none, so a caller's own
        // User-Agent header is kept.
        if (userAgent != null && !request.getHeaders().containsKey("User-Agent")) {
            builder.header("User-Agent", userAgent.userAgent());
        }
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            builder.addHeader(h.getKey(), h.getValue());
        }
        // The devops environment that the debug settings chose, if any.
        String devops = CycloneHeaderConfig.getDevopsParam();
        // header() replaces, so these devops headers and the no-cache header below win over a
        // caller's header of the same name.
        if (devops != null && request.isModuleRequest()) {
            builder.header(CycloneHeaderConfig.DEVOPS_HEADER, devops);
        }
        // Unlike the devops parameter above, this header also goes on plain URL requests.
        String devopsEnv = NetworkConfigurator.devopsConfig.getEnvName();
        if (devopsEnv != null) {
            builder.header(NetworkConfigurator.DEVOPS_ENV_HEADER, devopsEnv);
        }
        byte[] body = request.getBody();
        // A request is sent as POST when its method is POST or it has a body, even with
        // METHOD_GET; a POST with no body sends an empty one, typed by the caller's Content-Type
        // or else JSON.
        if (request.getMethod() == MusicRequest.METHOD_POST || body != null) {
            String contentType = request.getHeaders().get("Content-Type");
            MediaType type = contentType != null ? MediaType.parse(contentType) : JSON;
            builder.post(RequestBody.create(type, body != null ? body : new byte[0]));
        }
        if (request.isCacheDisabled()) {
            builder.header("Cache-Control", "no-cache");
        }
        return builder.build();
    }

    /**
     * Each attempt is a new Call under the same id; retriesLeft drops by one per transport
     * failure, and at 0 the failure code goes to the handler.
     */
    private static void enqueue(final int id, final MusicRequest request, final ResponseHandler handler, final int retriesLeft) {
        Call call = client().newCall(toHttpRequest(request));
        calls.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancelled or replaced attempt stops here, with no retry and no handler call.
                if (c.isCanceled() || calls.get(id) != c) {
                    return;
                }
                // Only transport IOExceptions are retried; an HTTP error status arrives in
                // onResponse and is not.
                if (retriesLeft > 0) {
                    enqueue(id, request, handler, retriesLeft - 1);
                    return;
                }
                // The entry is removed before the handler runs, so a cancel from inside the
                // handler does nothing.
                calls.remove(id);
                Log.w(TAG, "[send] " + request.getUrl() + " failed: " + e);
                handler.onResult(new NetworkResponse(failureCode(e), 0, null, null));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // Claiming the entry with remove ends tracking and drops the response of a
                // cancelled request; closing it releases the connection.
                if (calls.remove(id) == null) {
                    response.close();
                    return;
                }
                NetworkResponse result;
                // try-with-resources closes the body on every path; a non-2xx status gives
                // CODE_HTTP_ERROR and keeps the raw bytes.
                try (ResponseBody body = response.body()) {
                    byte[] bytes = body != null ? body.bytes() : null;
                    if (!response.isSuccessful()) {
                        result = new NetworkResponse(CODE_HTTP_ERROR, response.code(), bytes, null);
                    } else if (request.isModuleRequest()) {
                        result = toModuleResponse(request, response.code(), bytes);
                    } else {
                        result = new NetworkResponse(CODE_SUCCESS, response.code(), bytes, null);
                    }
                } catch (IOException e) {
                    // Reading the body failed part way: the status is kept, the body is dropped.
                    result = new NetworkResponse(failureCode(e), response.code(), null, null);
                }
                handler.onResult(result);
            }
        });
    }

    /**
     * Only timeouts and unknown hosts get codes of their own; every other IOException counts as
     * CODE_CONNECT_FAILED.
     */
    private static int failureCode(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return CODE_TIMEOUT;
        }
        if (e instanceof UnknownHostException) {
            return CODE_NO_NETWORK;
        }
        if (e instanceof ConnectException) {
            return CODE_CONNECT_FAILED;
        }
        return CODE_CONNECT_FAILED;
    }

    /**
     * When JsonParser gives no object the result is CODE_PARSE_ERROR. Otherwise the result is
     * CODE_SUCCESS even when the top-level code is nonzero; that code goes to resp.code and module
     * errors go to retCode.
     */
    private static NetworkResponse toModuleResponse(MusicRequest request, int httpStatus, byte[] bytes) {
        JsonObject root = JsonParser.parseJsonObject(bytes == null ? null : new String(bytes, StandardCharsets.UTF_8));
        if (root == null) {
            return new NetworkResponse(CODE_PARSE_ERROR, httpStatus, bytes, null);
        }
        ModuleResp resp = ModuleResp.create();
        // A missing or non-numeric top-level code counts as 0; without "ts" the local clock stands
        // in.
        resp.code = intOf(root.get("code"), 0);
        resp.timestamp = root.has("ts") ? root.get("ts").getAsLong() : System.currentTimeMillis();
        ModuleRequestArgs args = request.getArgs();
        // Walks the keys prepare wrote, not those in the answer, so each requested module gets a
        // ModuleData even if the server left it out, and keys the answer adds are ignored.
        for (String key : request.getModuleKeys()) {
            JsonElement element = root.get(key);
            CgiRequest module = args != null ? args.getModules().get(key) : null;
            // The module's own serializer comes first; the request config's dataSerializer is the
            // fallback.
            ModuleResp.ModuleData data = ModuleResp.ModuleData.of(module != null ? module.getSerializer()
                    : args.getRequestConfig().dataSerializer);
            data.setConverter(args.getRequestConfig().dataConverter);
            data.dataKey = key;
            if (element != null && element.isJsonObject()) {
                JsonObject moduleJson = element.getAsJsonObject();
                // A module object without a numeric code gets CODE_NO_MODULE_RESULT; data is set
                // only when "data" is an object.
                data.retCode = intOf(moduleJson.get("code"), CODE_NO_MODULE_RESULT);
                JsonElement moduleData = moduleJson.get("data");
                if (moduleData != null && moduleData.isJsonObject()) {
                    data.jsonData = moduleData.getAsJsonObject();
                    data.setData(data.jsonData);
                }
            } else if (resp.code != 0) {
                // A module missing from the answer takes a nonzero top-level code, e.g. top code
                // 2000 gives retCode 2000; with top code 0 its retCode stays as ModuleData.of set
                // it.
                data.retCode = resp.code;
            }
            resp.putModule(key, data);
        }
        return new NetworkResponse(CODE_SUCCESS, httpStatus, bytes, resp);
    }

    /**
     * Gives the fallback for null, a non-primitive, or a primitive that does not parse as an int,
     * e.g. "abc"; the string "12" gives 12.
     */
    private static int intOf(JsonElement element, int fallback) {
        if (element == null || !element.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
