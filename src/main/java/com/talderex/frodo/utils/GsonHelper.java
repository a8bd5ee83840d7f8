/*
 * Shares one lazily built Gson that serializes null fields, configured through a single builder.
 * Type adapters must be registered before the first getGson call, because the Gson is created once
 * and cached; later registrations only change the builder and never reach it.
 */
package com.talderex.frodo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {

    private static Gson sGson;
    private static GsonBuilder sGsonBuilder;

    public static void registerTypeAdapter(Type type, Object typeAdapter) {
        if (sGsonBuilder == null) {
            sGsonBuilder = defaultGsonBuilder();
        }
        sGsonBuilder.registerTypeAdapter(type, typeAdapter);
    }

    public static Gson getGson() {
        if (sGson == null) {
            if (sGsonBuilder == null) {
                sGsonBuilder = defaultGsonBuilder();
            }
            sGson = sGsonBuilder.create();
        }
        return sGson;
    }

    private static GsonBuilder defaultGsonBuilder() {
        return new GsonBuilder()
                .serializeNulls();
    }
}
