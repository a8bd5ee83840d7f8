/*
 * Holds the immutable settings for the ad module, assembled through the nested Builder, whose
 * chained setters collect values and whose build() fills in defaults before calling the private
 * constructor. build() replaces a non-positive auto-close duration with 3000 and an empty API key
 * with one from ApiUtils.getApiKey. The request timeout falls back to 1000 ms in its own setter.
 * Constructing a config also calls L.writeLogs with the chosen flag, so building one has that side
 * effect.
 */
package com.talderex.ad;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.utils.ApiUtils;
import com.talderex.ad.utils.L;

public final class AdConfig {
    public final Context context;
    public final int logo;
    public final boolean writeLogs;
    public final String slogan;
    public final String version;
    public final int defaultAutoCloseDuration;
    public final String apiKey;
    public final int label;
    /**
     * uid, udid, requestTimeout and webviewUa are not final, so code holding the config can still
     * change them after build; every other field is fixed once constructed.
     */
    public String uid;
    public String udid;
    public final String abtId;
    public final String oaid;
    public final int msaVersion;
    public final boolean requestDebugAd;
    public long requestTimeout;
    /**
     * Used by build() when autoClose was never called or was given zero or a negative value.
     */
    private static final int DEFAULT_AUTO_CLOSE_DURATION = 3000;
    public String webviewUa;
    /**
     * Serves both as the Builder's starting requestTimeout and as the fallback in
     * requestTimeout(long); AdDataManager passes the timeout to Thread.join, so the unit is
     * milliseconds.
     */
    private static final int DEFALUT_REQUEST_NEW_AD_TIMEOUT = 1000;
    public final OnRequesAdDurationListener listener;

    private AdConfig(Context context, boolean writeLogs, int logo, int label, String slogan, String version,
                     int defaultAutoCloseDuration, String apiKey, boolean requestDebugAd, String uid, String udid,
                     String webviewUa, long requestTimeout, String abtId, String oaid, int msaVersion,
                     OnRequesAdDurationListener l) {
        this.context = context;
        this.logo = logo;
        this.writeLogs = writeLogs;
        this.slogan = slogan;
        this.label = label;
        this.version = version;
        this.defaultAutoCloseDuration = defaultAutoCloseDuration;
        this.apiKey = apiKey;
        this.requestDebugAd = requestDebugAd;
        this.uid = uid;
        this.udid = udid;
        this.webviewUa = webviewUa;
        this.requestTimeout = requestTimeout;
        this.abtId = abtId;
        this.oaid = oaid;
        this.msaVersion = msaVersion;
        this.listener = l;

        // Runs inside the constructor, so every build() applies its flag, and the most recently
        // built config decides the setting.
        L.writeLogs(writeLogs);
    }

    public static final class Builder {
        final Context context;
        boolean writeLogs;
        int logo;
        String slogan;
        String version;
        int defaultAutoCloseDuration;
        String apiKey;
        boolean requestDebugAd;
        String uid;
        String udid;
        int label;
        String webviewUa;
        /**
         * Preset so that a Builder whose requestTimeout setter is never called still carries the
         * 1000 ms default.
         */
        long requestTimeout = DEFALUT_REQUEST_NEW_AD_TIMEOUT;
        String abtId;
        String oaid;
        OnRequesAdDurationListener listener;
        int msaVersion;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so the config never
            // pins an Activity; a null context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder writeLogs(boolean loggable) {
            this.writeLogs = loggable;
            return this;
        }

        public Builder logo(int logo) {
            this.logo = logo;
            return this;
        }

        public Builder slogan(String slogan) {
            this.slogan = slogan;
            return this;
        }

        public Builder version(String v) {
            this.version = v;
            return this;
        }

        public Builder autoClose(int milliseconds) {
            this.defaultAutoCloseDuration = milliseconds;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder udid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder requestDebugAd(boolean requestDebugAd) {
            this.requestDebugAd = requestDebugAd;
            return this;
        }

        public Builder label(int label) {
            this.label = label;
            return this;
        }

        public Builder webviewUa(String webviewUa) {
            this.webviewUa = webviewUa;
            return this;
        }

        /**
         * Non-positive values, such as 0 or -5, become 1000; any positive value, such as 2500, is
         * stored unchanged.
         */
        public Builder requestTimeout(long timeout) {
            if (timeout <= 0) {
                this.requestTimeout = DEFALUT_REQUEST_NEW_AD_TIMEOUT;
            } else {
                this.requestTimeout = timeout;
            }
            return this;
        }

        public Builder abtId(String abtId) {
            this.abtId = abtId;
            return this;
        }

        public Builder requestDurationListener(OnRequesAdDurationListener l) {
            this.listener = l;
            return this;
        }

        public Builder msaVersion(int msaVersion) {
            this.msaVersion = msaVersion;
            return this;
        }

        /**
         * Defaults are applied here rather than in the setters, so autoClose(0) followed by
         * build() yields 3000, and a null or "" apiKey is replaced by ApiUtils.getApiKey(context).
         * The defaults are written back into the Builder's fields, so a second build() reuses
         * them.
         */
        public AdConfig build() {
            if (defaultAutoCloseDuration <= 0) {
                defaultAutoCloseDuration = DEFAULT_AUTO_CLOSE_DURATION;
            }
            if (TextUtils.isEmpty(apiKey)) {
                apiKey = ApiUtils.getApiKey(context);
            }
            return new AdConfig(context, writeLogs, logo, label, slogan, version, defaultAutoCloseDuration, apiKey,
                    requestDebugAd, uid, udid, webviewUa, requestTimeout, abtId, oaid, msaVersion, listener);
        }
    }
}
