package com.talderex.push.internal.api;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * The push SDK's HTTP request: kevin sawicki's HttpRequest, with factories and form() that give a Request
 * back, as Api chains them.
 */
public class Request extends HttpRequest {

    public Request(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    /**
     * GET of baseUrl with params appended as its query, URL-encoded when encode is set.
     */
    public static Request get(CharSequence baseUrl, Map<?, ?> params, boolean encode) {
        String url = append(baseUrl, params);
        return new Request(encode ? encode(url) : url, METHOD_GET);
    }

    public static Request post(CharSequence url) throws HttpRequestException {
        return new Request(url, METHOD_POST);
    }

    public static Request put(CharSequence url) throws HttpRequestException {
        return new Request(url, METHOD_PUT);
    }

    public static Request delete(CharSequence url) throws HttpRequestException {
        return new Request(url, METHOD_DELETE);
    }

    @Override
    public Request form(Map<?, ?> values) throws HttpRequestException {
        super.form(values);
        return this;
    }
}
