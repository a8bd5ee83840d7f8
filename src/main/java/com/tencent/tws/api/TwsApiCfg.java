/*
 * Stand-in for the watch SDK's build configuration (the SDK itself is not served): this client is
 * the phone side, so connectors bind to the phone-side companion package.
 */
package com.tencent.tws.api;

public final class TwsApiCfg {

    public enum TwsApiSideType {
        TYPE_PHONE,
        TYPE_WATCH
    }

    public static final TwsApiSideType API_SIDE_TYPE = TwsApiSideType.TYPE_PHONE;

    private TwsApiCfg() {
    }
}
