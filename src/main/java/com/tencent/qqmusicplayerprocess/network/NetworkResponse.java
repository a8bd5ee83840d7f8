package com.tencent.qqmusicplayerprocess.network;

import androidx.annotation.Nullable;

import com.tencent.qqmusiccommon.cgi.response.ModuleResp;

/**
 * What came back for one request: a result code (0, or one of the failure codes of
 * {@link MusicRequestSender}), the HTTP status, the body and, for module requests, the modules.
 */
public class NetworkResponse {
    public final int code;
    public final int httpStatus;
    @Nullable
    private final byte[] body;
    @Nullable
    public final ModuleResp moduleResp;

    public NetworkResponse(int code, int httpStatus, @Nullable byte[] body, @Nullable ModuleResp moduleResp) {
        this.code = code;
        this.httpStatus = httpStatus;
        this.body = body;
        this.moduleResp = moduleResp;
    }

    @Nullable
    public byte[] getBody() {
        return body;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
