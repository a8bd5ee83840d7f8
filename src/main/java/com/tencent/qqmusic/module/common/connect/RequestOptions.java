package com.tencent.qqmusic.module.common.connect;

/**
 * Sending options of a RequestMsg. Requests carry the shared default; it is not parcelled.
 */
public final class RequestOptions {
    private static final RequestOptions DEFAULT = new RequestOptions();

    private RequestOptions() {
    }

    public static RequestOptions getDefault() {
        return DEFAULT;
    }
}
