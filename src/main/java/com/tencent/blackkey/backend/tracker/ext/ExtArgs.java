/*
 * Holds a flat map of string keys to string values plus a trace id, built from an org.json or Gson
 * object, and writes it back out as a Gson object, quoted JSON-like text or a Parcel. Both JSON
 * constructors skip empty keys and empty values and swallow any failure, so bad input yields a
 * partly filled or empty instance instead of an exception. Equality and hashing use only the map,
 * not the trace id. The Parcel form is the trace id, a count, then key/value pairs, read back in
 * that order.
 */
package com.tencent.blackkey.backend.tracker.ext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 上报公共参数动态参数定义
 */
public class ExtArgs implements Parcelable {

    public static ExtArgs fromJSONObject(JSONObject json) {
        return new ExtArgs(json, "");
    }

    public static ExtArgs fromGsonObject(JsonObject json) {
        return new ExtArgs(json, "");
    }

    public String getArg(String key) {
        // Returns null for an absent key.
        return args.get(key);
    }

    public Set<String> getKeys() {
        // This is the map's live key-set view, so removing from it removes pairs from this
        // instance.
        return args.keySet();
    }

    public boolean isNotEmpty() {
        return !args.isEmpty();
    }

    public JsonObject toGsonObject() {
        JsonObject gsonObject = new JsonObject();

        for (String key : args.keySet()) {
            String value = args.get(key);
            // Values from the JSON constructors are never empty, but values read from a Parcel can
            // be null, and those are skipped.
            if (value != null) {
                gsonObject.addProperty(key, value);
            }
        }
        return gsonObject;
    }

    public ExtArgs() {
    }

    private ExtArgs(JSONObject json, String traceId) {
        this.traceId = traceId;
        // Any Throwable stops the loop, keeping the pairs already put.
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // optString gives numbers and booleans in text form, so {"a":1} stores a → "1".
                String value = json.optString(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                args.put(key, value);

            }
        } catch (Throwable ignore) {
        }

    }

    private ExtArgs(JsonObject json, String traceId) {
        this.traceId = traceId;
        try {
            Set<String> keys = json.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Nested objects, arrays and JSON null are skipped, since getAsString would throw.
                JsonElement element = json.get(key);
                if (element == null || !element.isJsonPrimitive()) {
                    continue;
                }
                // getAsString turns primitives into text, so {"n":2,"b":true} stores "2" and
                // "true".
                String value = element.getAsString();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                args.put(key, value);

            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder es = new StringBuilder();
        // An empty map yields an empty string, not "{}"; otherwise keys and values go verbatim
        // between quotes, e.g. {"a":"1","b":"2"} in map iteration order.
        if (args.keySet().size() > 0) {
            es.append("{");
            Iterator<String> argsKeys = args.keySet().iterator();
            for (int i = 0; i < args.keySet().size(); i++) {
                String key = argsKeys.next();
                es.append("\"");
                es.append(key);
                es.append("\":\"");
                es.append(args.get(key));
                es.append("\"");
                // A comma follows every entry except the last.
                if (i < args.size() - 1) {
                    es.append(",");
                }
            }
            es.append("}");
        }
        return es.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtArgs && ((ExtArgs) o).args.equals(args);
    }

    @Override
    public int hashCode() {
        return args.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceId);
        // An empty map writes only the count 0, which the Parcel constructor reads as no pairs.
        if (!args.isEmpty()) {
            dest.writeInt(args.keySet().size());
            for (String key : args.keySet()) {
                dest.writeString(key);
                dest.writeString(args.get(key));
            }
        } else {
            dest.writeInt(0);
        }
    }

    private ExtArgs(Parcel in) {
        // Reads must mirror writeToParcel: trace id, count, then that many key/value pairs.
        traceId = in.readString();
        int len = in.readInt();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // Java evaluates arguments left to right, so the key is read before the value,
                // matching the write order.
                args.put(in.readString(), in.readString());
            }
        }
    }

    public static final Creator<ExtArgs> CREATOR = new Creator<ExtArgs>() {
        @Override
        public ExtArgs createFromParcel(Parcel in) {
            return new ExtArgs(in);
        }

        @Override
        public ExtArgs[] newArray(int size) {
            return new ExtArgs[size];
        }
    };

    /**
     * Carried through the Parcel but ignored by equals, hashCode and both output forms.
     */
    private String traceId;
    /**
     * Filled only by the constructors; no public method adds to it.
     */
    private final HashMap<String, String> args = new HashMap<>();
}
