/*
 * Stand-in for the watch SDK's version table (the SDK itself is not served): the version of each
 * API that this client was built against, by the name its connector gives (getApiName()).
 */
package com.tencent.tws.api;

import java.util.HashMap;
import java.util.Map;

public final class TwsApiVersion {

    public static final long INVALID_API_VERSION = -1L;

    private static final Map<String, Integer> VERSIONS = new HashMap<>();

    static {
        VERSIONS.put("tws_passthrough_api", 1);
    }

    private TwsApiVersion() {
    }

    /** An API this client doesn't know never counts as compatible. */
    public static int getApiVersion(String apiName) {
        Integer version = VERSIONS.get(apiName);
        return version != null ? version : Integer.MAX_VALUE;
    }
}
