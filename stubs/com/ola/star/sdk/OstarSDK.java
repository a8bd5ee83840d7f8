/*
 * Stand-in for the device-id (QIMEI) SDK (not served): keeps what the app sets (app key, channel,
 * version, device identifiers) and gives them back as the JSON token that the app's id proxy takes.
 * It computes no id itself; a stored id pair counts as valid when both parts are non-empty.
 */
package com.ola.star.sdk;

import android.content.Context;

import com.ola.star.log.IObservableLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per app key. init() only sets a flag, and passes one log line to the observer
 * when logging is on and an observer is set. getSdkVersion() gives a fixed text, not a version
 * number.
 */
public final class OstarSDK {
    private static final Map<String, OstarSDK> INSTANCES = new HashMap<>();

    private final String appKey;
    private final Strategy strategy = new Strategy();
    private boolean logAble;
    private IObservableLog logObserver;
    private String channelId = "";
    private String appVersion = "";
    private boolean initialised;

    private OstarSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized OstarSDK getInstance(String appKey) {
        OstarSDK sdk = INSTANCES.get(appKey);
        if (sdk == null) {
            sdk = new OstarSDK(appKey);
            INSTANCES.put(appKey, sdk);
        }
        return sdk;
    }

    public OstarSDK setLogAble(boolean logAble) {
        this.logAble = logAble;
        return this;
    }

    public OstarSDK setLogObserver(IObservableLog observer) {
        this.logObserver = observer;
        return this;
    }

    public OstarSDK setChannelID(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public OstarSDK setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public void init(Context context) {
        initialised = true;
        log("init " + appKey);
    }

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isOstarValid(String q16, String q36) {
        return q16 != null && !q16.isEmpty() && q36 != null && !q36.isEmpty();
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    /**
     * The device parameters as a JSON object text.
     */
    public String getToken() {
        JSONObject token = new JSONObject();
        try {
            token.put("appKey", appKey);
            token.put("channelId", channelId);
            token.put("appVersion", appVersion);
            token.put("androidId", strategy.androidId);
            token.put("imei", strategy.imei);
            token.put("imsi", strategy.imsi);
            token.put("mac", strategy.mac);
            token.put("model", strategy.model);
            token.put("oaid", strategy.oaid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token.toString();
    }

    private void log(String s) {
        if (logAble && logObserver != null) {
            logObserver.onLog(s);
        }
    }

    /** The device identifiers that the token carries. */
    public static final class Strategy {
        String androidId = "";
        String imei = "";
        String imsi = "";
        String mac = "";
        String model = "";
        String oaid = "";

        public Strategy setAndroidId(String v) {
            androidId = v;
            return this;
        }

        public Strategy setIMEI(String v) {
            imei = v;
            return this;
        }

        public Strategy setIMSI(String v) {
            imsi = v;
            return this;
        }

        public Strategy setMAC(String v) {
            mac = v;
            return this;
        }

        public Strategy setBuildModel(String v) {
            model = v;
            return this;
        }

        public Strategy setOAID(String v) {
            oaid = v;
            return this;
        }
    }
}
