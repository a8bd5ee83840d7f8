/*
 * Holds one module call and renders it two ways: toJson builds the request-body object, and
 * writeToParcel/readFromParcel carry it through a Parcel. setParams and setStruct replace the
 * params object as a whole and never merge. The parcel form has no record of the serializer, so
 * the reader must be handed the same serializer the writer used.
 */
package com.tencent.qqmusiccommon.cgi.request;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqmusiccommon.util.parser.JsonParser;

import sdk.module.data.core.request.RequestDefaults;
import sdk.module.data.core.request.serial.Serializer;

/**
 * One module call: module, method and parameters. In the request body it is the object
 * {"module": ..., "method": ..., "param": {...}} under its key.
 */
public class CgiRequest {
    @NonNull
    public final String module;
    /**
     * method can change through setMethod, and getKey changes with it.
     */
    @Nullable
    public String method;
    /**
     * params starts as an empty object, so toJson has a "param" object even when nothing was set.
     */
    @NonNull
    private JsonObject params = new JsonObject();
    @NonNull
    private Serializer serializer = RequestDefaults.DEFAULT.serializer;

    protected CgiRequest(@NonNull String module, @Nullable String method) {
        this.module = module;
        this.method = method;
    }

    public static CgiRequest create(@NonNull String module, @Nullable String method) {
        return new CgiRequest(module, method);
    }

    public static CgiRequest create(@NonNull String module, @Nullable String method, @Nullable BaseRequest request) {
        CgiRequest cgiRequest = new CgiRequest(module, method);
        // A null request keeps the empty params.
        if (request != null) {
            cgiRequest.setParams(request);
        }
        return cgiRequest;
    }

    public CgiRequest setMethod(@Nullable String method) {
        this.method = method;
        return this;
    }

    public CgiRequest setParams(@NonNull BaseRequest request) {
        // The returned object is stored as it is, so later changes to it show up in this request.
        this.params = request.getParams();
        return this;
    }

    /**
     * A JCE structure goes as the JSON object of its fields.
     */
    public CgiRequest setStruct(@NonNull JceStruct struct) {
        // A struct that does not serialise to a JSON object leaves empty params.
        this.params = JsonParser.toJsonTree(struct);
        return this;
    }

    @NonNull
    public JsonObject getParams() {
        // This returns the live object, so changes to it alter what is sent.
        return params;
    }

    @NonNull
    public String getKey() {
        // A null method is concatenated as "null": "m" and null give "m.null".
        return RequestKeys.build(module, method);
    }

    @NonNull
    public Serializer getSerializer() {
        return serializer;
    }

    public CgiRequest setSerializer(@NonNull Serializer serializer) {
        this.serializer = serializer;
        return this;
    }

    @NonNull
    public JsonObject toJson() {
        JsonObject jo = new JsonObject();
        jo.addProperty("module", module);
        // A null method becomes JSON null in the body. param holds the params object itself, not a
        // copy.
        jo.addProperty("method", method);
        jo.add("param", params);
        return jo;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(method);
        // The write order (module, method, params) must match the read order in readFromParcel.
        serializer.write(dest, flags, params);
    }

    public static CgiRequest readFromParcel(Parcel in, Serializer serializer) {
        // Java evaluates arguments left to right, so the first readString gives module and the
        // second gives method, matching writeToParcel.
        CgiRequest request = new CgiRequest(in.readString(), in.readString());
        request.serializer = serializer;
        Object params = serializer.read(in);
        // Any other result, including null, keeps the empty default params.
        if (params instanceof JsonObject) {
            request.params = (JsonObject) params;
        }
        return request;
    }
}
