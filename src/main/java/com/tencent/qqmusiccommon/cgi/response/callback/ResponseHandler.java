package com.tencent.qqmusiccommon.cgi.response.callback;

import com.tencent.qqmusicplayerprocess.network.NetworkResponse;

/**
 * Receives the raw result of a request, on the network thread.
 */
public interface ResponseHandler {

    void onResult(NetworkResponse response);
}
