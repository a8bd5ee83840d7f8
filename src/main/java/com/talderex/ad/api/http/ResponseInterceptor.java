package com.talderex.ad.api.http;

import java.io.IOException;

/**
 * Hook given each response with the request that produced it.
 */
public interface ResponseInterceptor {

    void process(HttpResponse httpResponse, HttpRequest httpRequest) throws IOException;
}
