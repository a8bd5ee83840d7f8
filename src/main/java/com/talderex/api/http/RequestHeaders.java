package com.talderex.api.http;

import java.util.LinkedHashMap;

/**
 * Extra headers of one request, name to value.
 */
public class RequestHeaders extends LinkedHashMap<String, String> {

    public RequestHeaders() {
    }

    public RequestHeaders add(String name, String value) {
        put(name, value);
        return this;
    }
}
