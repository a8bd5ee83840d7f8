package com.tencent.qqmusicplayerprocess.network.param;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The common parameters ("comm") that go with every module request of this process: app, device
 * and login fields.
 */
public final class CommonParamPacker {
    private static final CommonParamPacker INSTANCE = new CommonParamPacker();

    private final Map<String, String> params = new ConcurrentHashMap<>();

    private CommonParamPacker() {
    }

    public static CommonParamPacker getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the value; a null value removes the key.
     */
    public void put(String key, @Nullable Object value) {
        put(key, value, true);
    }

    /**
     * With keepEmpty false, an empty value removes the key instead of being sent.
     */
    public void put(String key, @Nullable Object value, boolean keepEmpty) {
        String s = value == null ? null : String.valueOf(value);
        if (s == null || (!keepEmpty && s.isEmpty())) {
            params.remove(key);
        } else {
            params.put(key, s);
        }
    }

    public void remove(String key) {
        params.remove(key);
    }

    @Nullable
    public String get(String key) {
        return params.get(key);
    }

    public JsonObject pack() {
        JsonObject comm = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            comm.addProperty(e.getKey(), e.getValue());
        }
        return comm;
    }
}
