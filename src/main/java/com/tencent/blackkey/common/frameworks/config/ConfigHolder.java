package com.tencent.blackkey.common.frameworks.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.functions.BiFunction;

/**
 * Reads one config out of the app's config JSON: its member {@code name}, or the whole JSON when
 * {@code name} is empty. A config the JSON does not hold is null.
 */
public class ConfigHolder<T> implements BiFunction<JsonElement, Class<T>, T> {
    private static final Gson GSON = new Gson();

    private final String name;

    public ConfigHolder(String name) {
        this.name = name;
    }

    @Override
    public T apply(JsonElement json, Class<T> clazz) {
        JsonElement element = name.isEmpty() ? json
                : json.isJsonObject() ? json.getAsJsonObject().get(name) : null;
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(element, clazz);
    }
}
