package com.tencent.qqmusiccommon.cgi.response;

import androidx.annotation.Nullable;

/**
 * A module request that the server answered with an error code (or that failed with one).
 */
public class CgiResponse extends Exception {
    @Nullable
    private final ModuleResp moduleResp;
    @Nullable
    private final Integer code;

    public CgiResponse(@Nullable ModuleResp moduleResp, @Nullable Integer code) {
        super("cgi request failed, code: " + code);
        this.moduleResp = moduleResp;
        this.code = code;
    }

    @Nullable
    public ModuleResp getModuleResp() {
        return moduleResp;
    }

    @Nullable
    public Integer getCode() {
        return code;
    }
}
