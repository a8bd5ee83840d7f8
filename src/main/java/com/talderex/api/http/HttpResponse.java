/*
 * Immutable pair of HTTP status code and body text, made by HttpRequest.getResponse.
 */
package com.talderex.api.http;

/**
 * Status code and body of a finished request.
 */
public class HttpResponse {

    private final int mResponseCode;
    private final String mResponseContent;

    public HttpResponse(int responseCode, String responseContent) {
        mResponseCode = responseCode;
        mResponseContent = responseContent;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseContent() {
        return mResponseContent;
    }

    @Override
    public String toString() {
        // Prints the whole body, which can be long for large responses.
        return "HttpResponse{code=" + mResponseCode + ", content=" + mResponseContent + "}";
    }
}
