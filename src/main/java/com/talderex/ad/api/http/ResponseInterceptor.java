/*
 * Callback receiving an HttpResponse together with its HttpRequest; implementations may throw
 * IOException.
 */
package com.talderex.ad.api.http;

import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.HttpResponse;

import java.io.IOException;

public interface ResponseInterceptor {

    void process(HttpResponse httpResponse, HttpRequest httpRequest) throws IOException;
}
