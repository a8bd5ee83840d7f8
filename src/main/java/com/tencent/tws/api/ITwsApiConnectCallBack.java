/*
 * The watch SDK's connection callback: what a
 * TwsApiConnector tells its callers about the binding to the watch companion's service.
 */
package com.tencent.tws.api;

public interface ITwsApiConnectCallBack {

    void onConnect(TwsApiConnector connector);

    void onDisconnect();

    /** The companion's API is older than the one this client was built against. */
    void onApiUncompatible();
}
