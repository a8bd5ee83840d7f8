/*
 * Stand-in for the common module's HTTP request: the URL and headers of a request about to be
 * sent, which a free-flow handler may rewrite.
 */
package com.tencent.qqmusic.module.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
