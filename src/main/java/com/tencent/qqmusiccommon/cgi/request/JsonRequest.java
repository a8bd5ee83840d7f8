/*
 * Holds a request's parameters as a Gson JsonObject, built up through chainable add methods or
 * created whole from JSON text, an object or an existing JsonObject. Across a Parcel the
 * parameters travel as a single JSON string.
 */
package com.tencent.qqmusiccommon.cgi.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qqmusiccommon.util.parser.JsonParser;

import java.util.List;

public final class JsonRequest extends BaseRequest
    implements Parcelable{
    @NonNull
    private JsonObject params = new JsonObject();

    public JsonRequest() {
    }

    /**
     * Converts any object to a JsonObject; if the conversion yields null, an empty object is used,
     * so params stays non-null.
     */
    public JsonRequest(Object paramsObj) {
        JsonObject paramsJo;
        this.params = paramsJo = JsonParser.toJsonObject(paramsObj);
        if (paramsJo == null) {
            this.params = new JsonObject();
        }
    }

    /**
     * Reads back the string written by writeToParcel; a missing or unparsable string leaves an
     * empty parameter object.
     */
    private JsonRequest(Parcel in) {
        JsonObject paramsJo = JsonParser.parseJsonObject(in.readString());
        this.params = paramsJo != null ? paramsJo : new JsonObject();
    }

    /**
     * Each add method changes this request in place and returns it for chaining; adding a key that
     * already exists replaces its earlier value.
     */
    public JsonRequest addParam(String key, String value) {
        this.params.addProperty(key, value);
        return this;
    }

    public JsonRequest addInt(String key, int value) {
        this.params.addProperty(key, value);
        return this;
    }

    public JsonRequest addLong(String key, long value) {
        this.params.addProperty(key, value);
        return this;
    }

    public JsonRequest addIntArray(String key, List<Integer> values) {
        this.params.add(key, JsonParser.toIntArray(values));
        return this;
    }

    public JsonRequest addLongArray(String key, List<Long> values) {
        this.params.add(key, JsonParser.toLongArray(values));
        return this;
    }

    public JsonRequest addStringArray(String key, List<String> values) {
        this.params.add(key, JsonParser.toStringArray(values));
        return this;
    }

    public JsonRequest addElement(String key, JsonElement value) {
        this.params.add(key, value);
        return this;
    }

    @NonNull
    public JsonObject getParams() {
        return this.params;
    }

    public static JsonRequest fromJson(String json) {
        JsonRequest req = new JsonRequest();
        req.params = JsonParser.parseJson(json);
        return req;
    }

    public static <T> JsonRequest fromObject(T obj) {
        JsonRequest req = new JsonRequest();
        req.params = JsonParser.toJsonTree(obj);
        return req;
    }

    /**
     * Stores the given object itself, so later changes the caller makes to it show up in this
     * request.
     */
    public static JsonRequest fromParams(@NonNull JsonObject params) {
        JsonRequest req = new JsonRequest();
        req.params = params;
        return req;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole parameter set is written as one string, which is exactly what the Parcel
        // constructor reads back.
        dest.writeString(JsonParser.toJsonString(this.params));
    }

    public static final Parcelable.Creator<JsonRequest> CREATOR = new Parcelable.Creator<JsonRequest>(){

        public JsonRequest createFromParcel(Parcel source) {
            return new JsonRequest(source);
        }

        public JsonRequest[] newArray(int size) {
            return new JsonRequest[size];
        }
    };

}
