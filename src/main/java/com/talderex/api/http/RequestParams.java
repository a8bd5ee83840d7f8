/*
 * Feeds HttpRequest: hasFiles decides between a form and a multipart body, and getParamString
 * builds the query for GET and DELETE.
 */
package com.talderex.api.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request, in the order they were put. Text values go into the query string or
 * the form body; a file makes a POST a multipart upload.
 */
public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    public RequestParams put(String key, String value) {
        // A null key or value is dropped silently; putting an existing key replaces the value but
        // keeps its first position.
        if (key != null && value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public RequestParams put(String key, File file) {
        if (key != null && file != null) {
            mFiles.put(key, file);
        }
        return this;
    }

    public RequestParams remove(String key) {
        // Removes the key from both maps, since one key may name both a text value and a file.
        mParams.remove(key);
        mFiles.remove(key);
        return this;
    }

    public Map<String, String> getParams() {
        // The live map, not a copy; changes through it change the request.
        return mParams;
    }

    public Map<String, File> getFiles() {
        return mFiles;
    }

    public boolean hasFiles() {
        return !mFiles.isEmpty();
    }

    /**
     * The text parameters URL-encoded as {@code a=1&b=2}.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are encoded with URLEncoder. Example: q="a b", n="1" gives
                // q=a+b&n=1; no params gives an empty string.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this isn't expected to happen.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
