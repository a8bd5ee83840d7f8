/*
 * Turns a NetworkResponse into exactly one onSuccess or onError call. A non-zero transport code
 * ends at onError. With no module response the body goes through as bytes or is parsed. Otherwise
 * only the first module is read, its retCode checked and its data converted. onResult is final, so
 * subclasses supply only the two outcomes.
 */
package com.tencent.qqmusiccommon.cgi.response.callback;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.tencent.qqmusiccommon.cgi.response.ModuleResp;
import com.tencent.qqmusiccommon.util.parser.JsonParser;
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender;
import com.tencent.qqmusicplayerprocess.network.NetworkResponse;

import java.util.Iterator;

/**
 * Typed result of a request: the data of its module (or, for a plain URL request, the body)
 * parsed into the class given, or the error code. Called on the network thread.
 */
public abstract class ResponseCallback<T> implements ResponseHandler {
    /**
     * The value passed to onSuccess is cast unchecked, so T must agree with this class. Null or
     * byte[].class means the raw body, and in the module path null means the raw JsonElement.
     */
    @Nullable
    private final Class<?> clazz;

    /**
     * The body as bytes (T is byte[]).
     */
    public ResponseCallback() {
        this(byte[].class);
    }

    public ResponseCallback(@Nullable Class<?> clazz) {
        this.clazz = clazz;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int errorCode);

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(NetworkResponse response) {
        if (response.code != 0) {
            onError(response.code);
            return;
        }
        ModuleResp moduleResp = response.moduleResp;
        if (moduleResp == null) {
            if (clazz == null || clazz == byte[].class) {
                onSuccess((T) response.getBody());
                return;
            }
            // The body is decoded as UTF-8. A null body or bad JSON gives null, which is reported
            // as CODE_PARSE_ERROR.
            Object parsed = JsonParser.fromJson(response.getBody(), clazz);
            if (parsed == null) {
                onError(MusicRequestSender.CODE_PARSE_ERROR);
            } else {
                onSuccess((T) parsed);
            }
            return;
        }
        // Only the first module in the map's iteration order is looked at, and any others are
        // ignored.
        Iterator<ModuleResp.ModuleData> modules = moduleResp.getModules().values().iterator();
        if (!modules.hasNext()) {
            // With no modules, the overall code is reported, or CODE_NO_MODULE_RESULT when that
            // code is 0.
            onError(moduleResp.code != 0 ? moduleResp.code : MusicRequestSender.CODE_NO_MODULE_RESULT);
            return;
        }
        ModuleResp.ModuleData module = modules.next();
        if (module.retCode != 0) {
            onError(module.retCode);
            return;
        }
        JsonElement data = module.jsonData;
        // onSuccess may receive null here when the module carried no data.
        if (clazz == null || data == null) {
            onSuccess((T) data);
            return;
        }
        Object converted;
        // The module's own converter wins over Gson. Any RuntimeException from either one is
        // turned into CODE_PARSE_ERROR.
        try {
            converted = module.getConverter() != null
                    ? module.getConverter().convert(data, clazz)
                    : JsonParser.fromJson(data, clazz);
        } catch (RuntimeException e) {
            converted = null;
        }
        if (converted == null) {
            onError(MusicRequestSender.CODE_PARSE_ERROR);
        } else {
            onSuccess((T) converted);
        }
    }
}
