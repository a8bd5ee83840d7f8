package com.tencent.qqmusicplayerprocess.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.appconfig.CgiUtil;
import com.tencent.qqmusiccommon.cgi.request.CgiRequest;
import com.tencent.qqmusiccommon.cgi.request.ModuleRequestArgs;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler;
import com.tencent.qqmusiccommon.util.parser.JsonParser;
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker;

import java.nio.charset.StandardCharsets;

import lib.cyclone.core.CycloneBuilder;
import lib.cyclone.core.config.hook.CgiHostResolver;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: either module calls (type {@link #TYPE_MODULE}, posted as JSON to the CGI
 * server of its {@link CgiConfig}) or a plain URL.
 */
public class MusicRequest {
    public static final int TYPE_URL = 0;
    public static final int TYPE_MODULE = 400;

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public final int type;
    @Nullable
    private final CgiConfig cgiConfig;
    @Nullable
    private final String url;
    @Nullable
    private ModuleRequestArgs args;
    private final Map<String, String> headers = new LinkedHashMap<>();
    @Nullable
    private byte[] body;
    private int method = METHOD_GET;
    private int priority = 0;
    private int retryCount = 0;
    private int requestType = 0;
    private boolean cacheDisabled = false;
    /**
     * Keys of the module calls, in the order that they were written into the body.
     */
    private final List<String> moduleKeys = new ArrayList<>();

    public MusicRequest(int type, @NonNull CgiConfig cgiConfig) {
        this.type = type;
        this.cgiConfig = cgiConfig;
        this.url = null;
        this.method = METHOD_POST;
    }

    public MusicRequest(@NonNull String url) {
        this.type = TYPE_URL;
        this.cgiConfig = null;
        this.url = url;
    }

    public MusicRequest withArgs(@NonNull ModuleRequestArgs args) {
        this.args = args;
        return this;
    }

    @Nullable
    public ModuleRequestArgs getArgs() {
        return args;
    }

    public boolean isModuleRequest() {
        return args != null;
    }

    /**
     * Plain URL requests always take the HTTP pipeline; only CGI module requests may be bridged.
     */
    public boolean isBypassBridge() {
        return !isModuleRequest();
    }

    @NonNull
    public String getUrl() {
        if (cgiConfig != null) {
            CgiHostResolver resolver = CycloneBuilder.settings.getCgiHostResolver();
            String resolved = resolver != null ? resolver.resolveHost(cgiConfig, CgiUtil.getHostType()) : null;
            return resolved != null ? resolved : cgiConfig.url();
        }
        return url;
    }

    public MusicRequest disableCache() {
        this.cacheDisabled = true;
        return this;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled || (cgiConfig != null && cgiConfig.cacheMode == CgiConfig.CACHE_NONE);
    }

    public MusicRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * {@link #METHOD_GET} or {@link #METHOD_POST}.
     */
    public MusicRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public MusicRequest setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public MusicRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public int getRequestType() {
        return requestType;
    }

    public MusicRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public MusicRequest setBody(@Nullable byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * Writes the body of a module request now (the common parameters, brought up to date by the
     * request hook, and one object per module call); a plain request keeps the body that was set.
     */
    public MusicRequest prepare() {
        if (args != null) {
            CycloneBuilder.shared.beforeRequest();
            JsonObject root = new JsonObject();
            root.add("comm", CommonParamPacker.getInstance().pack());
            moduleKeys.clear();
            for (Map.Entry<String, CgiRequest> e : args.getModules().entrySet()) {
                root.add(e.getKey(), e.getValue().toJson());
                moduleKeys.add(e.getKey());
            }
            body = JsonParser.toJsonString(root).getBytes(StandardCharsets.UTF_8);
        }
        return this;
    }

    @Nullable
    public byte[] getBody() {
        return body;
    }

    @NonNull
    public List<String> getModuleKeys() {
        return moduleKeys;
    }

    /**
     * Sends the request; the result goes to the handler. Returns the id for
     * {@link MusicRequestSender#cancel(int)}.
     */
    public int execute(@NonNull ResponseHandler handler) {
        return MusicRequestSender.send(this, handler);
    }
}
