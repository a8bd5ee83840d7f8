/*
 * Callback receiving an HttpURLConnection together with its HttpRequest; implementations may throw
 * IOException.
 */
package com.talderex.ad.api.http;

import com.talderex.api.http.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface RequestInterceptor {

    void process(HttpURLConnection connection, HttpRequest httpRequest) throws IOException;
}
