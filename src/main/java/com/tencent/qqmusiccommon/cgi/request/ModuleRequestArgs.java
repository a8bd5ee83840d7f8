/*
 * Collects CgiRequest modules under string keys in a concurrent map and turns them into one
 * MusicRequest. A shared method and request config are applied to each module as it is added, so
 * setMethod and setRequestConfig must run before the add calls they should affect.
 * buildRequestWithMode picks the cache config from the ignore flag, whether any modules exist, and
 * the cache-first choice. Only the modules cross a Parcel; the method, ignore flag and request
 * config come back as their defaults.
 */
package com.tencent.qqmusiccommon.cgi.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler;
import com.tencent.qqmusicplayerprocess.network.MusicRequest;

import sdk.cgi.base.config.Configs;
import sdk.cgi.base.config.Utils;
import sdk.module.data.core.request.RequestDefaults;
import sdk.module.data.core.request.serial.RequestConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块请求参数构建类
 */
public class ModuleRequestArgs
        implements Parcelable {
    /**
     * ConcurrentHashMap, so a null key or module is rejected with an exception rather than stored.
     */
    private final Map<String, CgiRequest> modules;
    /**
     * Default method given to any added module that has none of its own.
     */
    private String method = null;
    public static ModuleRequestArgs newWithMethod(String method) {
        return ModuleRequestArgs.create().setMethod(method);
    }

    public static ModuleRequestArgs create() {
        return new ModuleRequestArgs();
    }

    public ModuleRequestArgs setMethod(String action) {
        this.method = action;
        return this;
    }

    @NonNull
    public Map<String, CgiRequest> getModules() {
        return this.modules;
    }

    public MusicRequest buildRequest() {
        return this.buildRequestWithMode(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modules.size());
        for (Map.Entry<String, CgiRequest> entry : this.modules.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<ModuleRequestArgs> CREATOR = new Parcelable.Creator<ModuleRequestArgs>(){

        public ModuleRequestArgs createFromParcel(Parcel source) {
            return new ModuleRequestArgs(source);
        }

        public ModuleRequestArgs[] newArray(int size) {
            return new ModuleRequestArgs[size];
        }
    };
    private boolean ignoreCache = false;
    private ModuleRequestArgs() {
        this.modules = new ConcurrentHashMap<String, CgiRequest>();
        this.requestConfig = RequestDefaults.DEFAULT;
    }

    private void putModule(String key, CgiRequest module) {
        this.modules.put(key, module);
    }

    /**
     * A module's own method wins; the serializer is overwritten only when a non-default config is
     * set and the module's serializer differs, so with the default config modules keep their
     * serializers.
     */
    private void applyDefaults(CgiRequest module) {
        if (module.method == null) {
            module.setMethod(this.method);
        }
        if (!this.requestConfig.name.equals(RequestDefaults.DEFAULT.name) && module.getSerializer() != this.requestConfig.serializer) {
            module.setSerializer(this.requestConfig.serializer);
        }
    }

    /**
     * 以 module 的 key 加上 index 作为 key 添加请求
     */
    public ModuleRequestArgs addModuleAt(int index, @NonNull CgiRequest module) {
        this.applyDefaults(module);
        this.putModule(module.getKey() + index, module);
        return this;
    }

    /**
     * 以 module 的 key 添加请求
     */
    public ModuleRequestArgs addModule(@NonNull CgiRequest module) {
        this.applyDefaults(module);
        this.putModule(module.getKey(), module);
        return this;
    }

    /**
     * 使用指定的 key 添加请求，同 key 会覆盖之前的请求
     */
    @Deprecated
    public ModuleRequestArgs addModule(@NonNull String key, @NonNull CgiRequest module) {
        this.applyDefaults(module);
        this.putModule(key, module);
        return this;
    }

    /**
     * Reads the count written by writeToParcel, then that many key and module pairs.
     */
    private ModuleRequestArgs(Parcel in) {
        this.modules = new ConcurrentHashMap<String, CgiRequest>();
        this.ignoreCache = false;
        this.requestConfig = RequestDefaults.DEFAULT;
        int len = in.readInt();
        int i = 0;
        while (i < len) {
            String key = in.readString();
            // The module is read before the key is checked, so the parcel position stays aligned
            // even when an entry with a null key is skipped.
            CgiRequest module = CgiRequest.readFromParcel(in, this.requestConfig.serializer);
            if (key != null) {
                this.modules.put(key, module);
            }
            ++i;
        }
    }

    public MusicRequest buildRequestWith(CgiConfig cgiConfig) {
        return new MusicRequest(400, cgiConfig).withArgs(this);
    }

    @NonNull
    private RequestConfig requestConfig;

    @NonNull
    public String getConfigName() {
        return this.requestConfig.name;
    }

    /**
     * With the ignore flag set or no modules, the request uses NO_CACHE and has caching disabled;
     * otherwise cacheFirst picks FORCE_CACHE, and false picks DEFAULT.
     */
    public MusicRequest buildRequestWithMode(boolean cacheFirst) {
        if (this.ignoreCache || Utils.MAP.isEmpty(this.modules)) {
            MusicRequest request = this.buildRequestWith(Configs.NO_CACHE);
            request.disableCache();
            return request;
        }
        if (cacheFirst) {
            return this.buildRequestWith(Configs.FORCE_CACHE);
        }
        return this.buildRequestWith(Configs.DEFAULT);
    }

    /**
     * Builds a fresh request in the non-cache-first mode on every call and returns whatever the
     * request's execute returns.
     */
    public int execute(ResponseCallback callback) {
        return this.buildRequest().execute(callback);
    }

    public int execute(ResponseHandler handler) {
        return this.buildRequest().execute(handler);
    }

    @NonNull
    public RequestConfig getRequestConfig() {
        return this.requestConfig;
    }

    public ModuleRequestArgs setRequestConfig(@NonNull RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
        return this;
    }
}
