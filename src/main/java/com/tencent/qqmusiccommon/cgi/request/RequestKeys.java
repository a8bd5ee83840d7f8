package com.tencent.qqmusiccommon.cgi.request;

/**
 * Keys of module calls inside one request and its response.
 */
public final class RequestKeys {
    private RequestKeys() {
    }

    /**
     * "fm.mooFav.MooFavService" and "ListFavId" give "fm.mooFav.MooFavService.ListFavId".
     */
    public static String build(String module, String method) {
        return module + "." + method;
    }
}
