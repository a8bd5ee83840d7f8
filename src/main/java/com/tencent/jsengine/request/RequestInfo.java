package com.tencent.jsengine.request;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * One call a page made through a bridge url: the url as dispatched, the url the page was loaded
 * from, and the url's parameters by name and in order.
 */
@Keep
public class RequestInfo {
    private String url = "";
    private String originalUrl;
    private Map<String, String> params;
    private String[] values;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The request as the page sent it: its url. */
    public String rawRequest() {
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "RequestInfo{url=" + url + ", originalUrl=" + originalUrl + ", params=" + params + "}";
    }
}
