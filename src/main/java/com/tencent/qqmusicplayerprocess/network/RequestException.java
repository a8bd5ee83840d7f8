package com.tencent.qqmusicplayerprocess.network;

import androidx.annotation.Nullable;

/**
 * A request failed: the response it got (null when none came back) and the server's result code
 * (null when the failure came before the server answered).
 */
public class RequestException extends Exception {
    @Nullable
    public final NetworkResponse response;
    @Nullable
    public final Integer resultCode;

    public RequestException(@Nullable NetworkResponse response, @Nullable Integer resultCode) {
        super("request failed: code " + (response == null ? null : response.code) + ", result " + resultCode);
        this.response = response;
        this.resultCode = resultCode;
    }
}
