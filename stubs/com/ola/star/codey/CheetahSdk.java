/*
 * Stand-in for the audit SDK (not served): keeps the user info that the app sets; init succeeds
 * once an app key is set. It records no audit events, so getEvent() gives null.
 */
package com.ola.star.codey;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class CheetahSdk implements ICheetahSdk {
    private static final CheetahSdk INSTANCE = new CheetahSdk();

    private final Map<String, String> userInfo = new HashMap<>();

    private CheetahSdk() {
    }

    public static CheetahSdk getInstance() {
        return INSTANCE;
    }

    public synchronized CheetahSdk setUserInfo(String key, String value) {
        userInfo.put(key, value);
        return this;
    }

    public synchronized String getUserInfo(String key) {
        return userInfo.get(key);
    }

    public synchronized boolean init(Context context) {
        String key = userInfo.get("TYPE_APP_KEY");
        return key != null && !key.isEmpty();
    }

    @Override
    public String getEvent() {
        return null;
    }
}
