/*
 * Stand-in for the downloader SDK's free-flow (carrier zero-rating) hook: while free flow is
 * enabled and active, each request is handed to handleRequest before it is sent.
 */
package com.tencent.qqmusic.downloader.core.base.contracts;

import com.tencent.qqmusic.module.common.http.HttpRequest;

public interface FreeFlowHandler {
    boolean isFreeFlowActive();

    boolean isFreeFlowEnabled();

    void handleRequest(HttpRequest request);
}
