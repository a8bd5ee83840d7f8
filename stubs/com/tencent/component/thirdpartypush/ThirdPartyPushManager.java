/*
 * Stand-in for the phone makers' push SDKs (Xiaomi, Huawei, OPPO, vivo push; not served): init
 * and uninit only mark the vendor channel as registered or not, and log it through Global's
 * listener. No vendor service is contacted, so no token ever arrives from it.
 */
package com.tencent.component.thirdpartypush;

public final class ThirdPartyPushManager {
    public static boolean DEBUG = false;

    private static volatile boolean registered;

    private ThirdPartyPushManager() {
    }

    public static void init() {
        registered = true;
        Global.getGlobalListener().onPrintLog(DEBUG ? Global.LOG_DEBUG : Global.LOG_INFO, "ThirdPartyPushManager", "init", null);
    }

    public static void uninit() {
        registered = false;
        Global.getGlobalListener().onPrintLog(Global.LOG_INFO, "ThirdPartyPushManager", "uninit", null);
    }

    public static boolean isRegistered() {
        return registered;
    }
}
