package com.talderex.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Shared Gson instances of the API client. The parsing Gson reads every field (the models mark
 * some with {@code @SerializedName} only); the expose Gson writes the {@code @Expose} fields.
 */
public final class JsonUtils {

    private static Gson sGson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson sExposeGson = new GsonBuilder()
            .disableHtmlEscaping()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    private static final JsonParser sJsonParser = new JsonParser();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return sGson;
    }

    public static void setGson(Gson gson) {
        if (gson != null) {
            sGson = gson;
        }
    }

    public static Gson getExposeGson() {
        return sExposeGson;
    }

    public static JsonParser getJsonParser() {
        return sJsonParser;
    }
}
