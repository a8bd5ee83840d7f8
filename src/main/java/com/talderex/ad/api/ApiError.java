/*
 * Exception carrying an HTTP status plus the code, msg and request fields the server puts in a
 * JSON error body. One constructor takes these values directly; the other parses them from the
 * body, but only for statuses below 500 with a non-null body, and leaves any field it cannot read
 * at its default.
 */
package com.talderex.ad.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class ApiError extends Exception {

    public int status;

    @Expose
    public int code;
    @Expose
    public String msg;
    @Expose
    public String request;
    private String json = null;

    public ApiError(int status, int code, String msg) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.request = null;
    }

    public ApiError(int status, String json) {
        this.status = status;
        this.json = json;
        // Statuses of 500 and above keep code 0 and msg and request null, as do bodies that are
        // not a JSON object; e.g. status 400 with {"code":1001,"msg":"bad"} sets code 1001 and msg
        // "bad" and leaves request null.
        if (status < 500 && json != null) {
            JsonParser parser = JsonUtils.getJsonParser();
            JsonObject object = null;
            try {
                object = parser.parse(new JsonReader(new StringReader(json))).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                JsonElement element = object.get("code");
                if (element != null) {
                    // Each field is read in its own try, so a wrong type in one field, such as a
                    // non-numeric code, is printed and skipped without losing the others.
                    try {
                        this.code = element.getAsInt();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                }
                element = object.get("msg");
                if (element != null) {
                    try {
                        this.msg = element.getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                element = object.get("request");
                if (element != null) {
                    try {
                        this.request = element.getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * request is not included; e.g. status 400, code 1001, msg "bad" prints as [ApiError
     * status=400, code=1001, msg=bad].
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("ApiError").append(" ");
        sb.append("status=").append(status).append(", ");
        sb.append("code=").append(code).append(", ");
        sb.append("msg=").append(msg);
        sb.append("]");
        return sb.toString();
    }
}
