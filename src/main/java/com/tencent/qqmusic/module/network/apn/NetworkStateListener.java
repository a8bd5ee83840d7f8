package com.tencent.qqmusic.module.network.apn;

/**
 * Hears when the device's connection changes.
 */
public interface NetworkStateListener {

    void onConnectWiFi();

    void onConnectMobile();

    void onDisconnect();
}
