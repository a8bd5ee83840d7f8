/*
 * Wraps one shared Gson instance. Each fromJson overload returns null for null input or for a Gson
 * parse failure, so callers cannot tell the two apart. The byte[] form decodes UTF-8 and then uses
 * the String form, and the parse methods are aliases of fromJson. toJsonObject and parseJsonObject
 * give null when the result is not a JSON object, and toJsonTree and parseJson give an empty
 * object instead.
 */
package com.tencent.qqmusiccommon.util.parser;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Gson helpers of the CGI layer: request parameters to JSON trees and response bodies to typed
 * objects. Parse failures give null instead of throwing.
 */
public final class JsonParser {
    /**
     * Every method here uses this one instance, and a Gson holds no per-call state between
     * conversions.
     */
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static Gson gson() {
        return GSON;
    }

    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> clazz) {
        // Null returns without calling Gson.
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * For generic types (a TypeToken's type).
     */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            // The Type form is for generic targets such as List<Foo>, which a Class cannot
            // express.
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Nullable
    public static <T> T fromJson(@Nullable byte[] json, Class<T> clazz) {
        // Bytes that are not valid UTF-8 are replaced with the replacement character rather than
        // causing an error, and any parse error that follows still gives null.
        return json == null ? null : fromJson(new String(json, StandardCharsets.UTF_8), clazz);
    }

    @Nullable
    public static <T> T fromJson(@Nullable JsonElement json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Nullable
    public static <T> T parse(@Nullable byte[] json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    @Nullable
    public static <T> T parse(@Nullable String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static String toJson(@Nullable Object obj) {
        // Gson writes a null object as the text "null".
        return GSON.toJson(obj);
    }

    public static String toJsonString(@Nullable JsonElement element) {
        return GSON.toJson(element);
    }

    /**
     * The object's tree when it serialises to a JSON object, else null.
     */
    @Nullable
    public static JsonObject toJsonObject(@Nullable Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof JsonObject) {
            // An object that is already a JsonObject is returned as is, so later changes affect
            // the caller's object.
            return (JsonObject) obj;
        }
        if (obj instanceof String) {
            // A String is read as JSON text, not turned into a JSON string value. Text such as
            // "[1]" or malformed text gives null.
            return parseJsonObject((String) obj);
        }
        JsonElement tree = GSON.toJsonTree(obj);
        // Objects that serialise to arrays or primitives, such as a List or a number, give null.
        return tree.isJsonObject() ? tree.getAsJsonObject() : null;
    }

    /**
     * Like {@link #toJsonObject(Object)}, but never null: anything else gives an empty object.
     */
    public static JsonObject toJsonTree(@Nullable Object obj) {
        JsonObject jo = toJsonObject(obj);
        return jo != null ? jo : new JsonObject();
    }

    @Nullable
    public static JsonObject parseJsonObject(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = com.google.gson.JsonParser.parseString(json);
            // Valid JSON that is not an object, such as an array, gives null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Like {@link #parseJsonObject(String)}, but never null.
     */
    public static JsonObject parseJson(@Nullable String json) {
        JsonObject jo = parseJsonObject(json);
        return jo != null ? jo : new JsonObject();
    }

    public static JsonArray toIntArray(@Nullable List<Integer> values) {
        JsonArray array = new JsonArray();
        // A null list gives an empty array. A null element becomes JSON null.
        if (values != null) {
            for (Integer v : values) {
                array.add(v);
            }
        }
        return array;
    }

    public static JsonArray toLongArray(@Nullable List<Long> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (Long v : values) {
                array.add(v);
            }
        }
        return array;
    }

    public static JsonArray toStringArray(@Nullable List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String v : values) {
                array.add(v);
            }
        }
        return array;
    }

    /**
     * Puts host in place of the host of urlKey ("host/path"), keeping the path. A null or empty
     * host leaves urlKey as it is.
     */
    public static String replaceHost(@Nullable String host, String urlKey) {
        if (host == null || host.isEmpty() || urlKey == null) {
            return urlKey;
        }
        int slash = urlKey.indexOf('/');
        // Example: host "h2" with urlKey "h1/cgi-bin/x.fcg" gives "h2/cgi-bin/x.fcg". A urlKey
        // with no slash is replaced by the host alone.
        return slash < 0 ? host : host + urlKey.substring(slash);
    }
}
