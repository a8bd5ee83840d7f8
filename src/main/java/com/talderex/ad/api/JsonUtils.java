package com.talderex.ad.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * The SDK's shared Gson: like AdApi's, it maps only @Expose fields, so runtime flags such as
 * DoubanAd.isFromLocal stay out of the cache files.
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private static final JsonParser PARSER = new JsonParser();

    public static Gson getGson() {
        return GSON;
    }

    public static JsonParser getJsonParser() {
        return PARSER;
    }
}
