package com.talderex.push.internal.api;

import java.io.IOException;

/**
 * A push API call the server refused: the HTTP status and the body it answered.
 */
public class ApiError extends IOException {
    public final int status;
    public final String body;

    public ApiError(int status, String body) {
        super("status=" + status + ", body=" + body);
        this.status = status;
        this.body = body;
    }
}
