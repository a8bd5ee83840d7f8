/*
 * Stand-in for the Beacon event-report SDK (not served): keeps the app key, device-id pair and id
 * SDK version that the app hands to it; it sends no reports.
 */
package com.tencent.beacon.event.open;

import android.content.Context;

public final class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    private volatile String appKey;
    private volatile String qimei16;
    private volatile String qimei36;
    private volatile String ostarSdkVersion;

    private BeaconReport() {
    }

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setOstar(String qimei16, String qimei36) {
        this.qimei16 = qimei16;
        this.qimei36 = qimei36;
    }

    public void setOstarSdkVersion(String version) {
        this.ostarSdkVersion = version;
    }

    public String getQimei16() {
        return qimei16;
    }

    public String getQimei36() {
        return qimei36;
    }

    public String getOstarSdkVersion() {
        return ostarSdkVersion;
    }
}
