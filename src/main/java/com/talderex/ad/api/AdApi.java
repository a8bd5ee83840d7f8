/*
 * Client for the ad server's splash endpoints and stat reporting. Each splash request builds its
 * URL from the static host, a query map of the API key, user ids, screen size, density and
 * MD5-hashed device identifiers, a User-Agent header built once and cached, and a form body, then
 * posts them through OkApi and maps the JSON reply with a Gson that only reads @Expose fields.
 * setHeightWidth and setDensityDpi should be called before requests, or height and width go as 0
 * and dpi is left out. Parse errors in splash responses become null.
 */
package com.talderex.ad.api;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.AdConfig;
import com.talderex.ad.model.AdStatResponse;
import com.talderex.ad.model.DoubanAdLists;
import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.okapi.OkApi;
import com.talderex.ad.utils.ApiUtils;
import com.talderex.ad.utils.DeviceUtils;
import com.talderex.ad.utils.L;
import com.talderex.ad.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class AdApi {
    private static final String TAG = "AdApi";
    public static final String VERSION = "4.0";

    private final Context mContext;
    private final Gson mGson;

    private float mDensityDpi = 0f;
    private int mHeight;
    private int mWidth;

    private OkApi okApi;
    private AdConfig adConfig;

    /**
     * mUserAgent and webviewUa are filled lazily on first use and then reused; volatile makes a
     * value set on one request thread visible to others.
     */
    private volatile String mUserAgent;

    private volatile String webviewUa;

    /**
     * Static, so a setApiHost call affects every AdApi instance and every URL built afterwards.
     */
    private static volatile String sApiHost = "api.talderex.com";

    /**
     * Where the ad API is: a host name, or a base URL with its scheme (e.g. "http://127.0.0.1:8080"),
     * which then replaces both the scheme and the host.
     */
    public static void setApiHost(String host) {
        sApiHost = host;
    }

    public AdApi(AdConfig config) {
        adConfig = config;
        mContext = config.context;
        // With excludeFieldsWithoutExposeAnnotation, response model fields lacking @Expose stay at
        // their defaults after parsing.
        mGson = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        okApi = new OkApi(config);
    }

    public void setHeightWidth(int height, int width) {
        mHeight = height;
        mWidth = width;
    }

    public void setDensityDpi(float densityDpi) {
        mDensityDpi = densityDpi;
    }

    public DoubanAds requestSplashShow(String useridList, boolean hasGdtSdkPermission, boolean blockFullscreenAd, String bootType) {
        final String url = url("/v2/app_ads/splash_show", true);
        L.d(TAG, "request splash show, url=" + url);
        String json = requestApi(url, hasGdtSdkPermission, blockFullscreenAd, bootType, useridList);
        try {
            // A malformed body gives null; Gson also returns null for a null or empty json string.
            return mGson.fromJson(json, DoubanAds.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public DoubanAdLists requestSplashPreload(String useridList, boolean hasGdtSdkPermission, boolean blockFullscreenAd, String bootType) {
        final String url = url("/v2/app_ads/splash_preload", true);
        L.d(TAG, "request splash preload, url=" + url);
        String json = requestApi(url, hasGdtSdkPermission, blockFullscreenAd, bootType, useridList);
        try {
            return mGson.fromJson(json, DoubanAdLists.class);
        } catch (JsonSyntaxException e) {
            L.e(TAG, "get splash preload failed");
            return null;
        }
    }

    private String url(String path, boolean useSSL) {
        StringBuilder sb = new StringBuilder();
        String host = sApiHost;
        if (!host.contains("://")) {
            if (useSSL) {
                sb.append("https://");
            } else {
                sb.append("http://");
            }
        }
        sb.append(host);

        if (!path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }

    /**
     * Query shared by both splash calls: uid, udid, dpi, the hashed ids, webview_ua, abt_id and
     * msa_sdk_version are sent only when present, while apikey, height, width, boot_type,
     * has_gdt_sdk_permission and sugar are always sent.
     */
    private Map<String, String> getQueryParams(boolean hasGdtSdkPermission, String bootType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apikey", adConfig.apiKey);
        if (adConfig.uid != null) {
            params.put("uid", adConfig.uid);
        }

        if (adConfig.udid != null) {
            params.put("udid", adConfig.udid);
        }

        params.put("height", String.valueOf(mHeight));
        params.put("width", String.valueOf(mWidth));
        // 0f is the unset value, so dpi is sent only after setDensityDpi supplied a nonzero
        // density.
        if (mDensityDpi != 0f) {
            params.put("dpi", String.valueOf(mDensityDpi));
        }
        final String androidId = getAndroidId();
        // 传md5后的值
        if (androidId != null) {
            params.put("apple", androidId);
        }

        final String deviceId = getDeviceId();
        if (deviceId != null) {
            params.put("icecream", deviceId);
        }

        final String macAddress = getMacAddress();
        if (macAddress != null) {
            params.put("mooncake", macAddress);
        }

        // Retried on each call while ApiUtils still returns null; once non-null it is cached for
        // the life of this object.
        if (webviewUa == null) {
            webviewUa = ApiUtils.getWebViewUserAgent();
        }
        if (webviewUa != null) {
            params.put("webview_ua", webviewUa);
        }

        // Only the exact string "splash_screen" maps to 1; null or any other bootType sends 0.
        if ("splash_screen".equals(bootType)) {
            params.put("boot_type", "1");
        } else {
            params.put("boot_type", "0");
        }

        if (hasGdtSdkPermission) {
            params.put("has_gdt_sdk_permission", "true");
        } else {
            params.put("has_gdt_sdk_permission", "false");
        }

        if (!TextUtils.isEmpty(adConfig.abtId)) {
            params.put("abt_id", adConfig.abtId);
        }

        String imsi = Utils.getImsi(mContext);
        // A null or empty IMSI is sent as the literal "0" rather than omitted, so the key is
        // always present.
        if(TextUtils.isEmpty(imsi)) {
            params.put("sugar", "0");
        } else {
            params.put("sugar", imsi);
        }

        // Only positive versions are sent; 0 or a negative value leaves the parameter out.
        if (adConfig.msaVersion > 0) {
            params.put("msa_sdk_version", String.valueOf(adConfig.msaVersion));
        }

        return params;
    }

    /**
     * Form body holds oaid and the preload ad id list, each skipped when empty, so the body may be
     * empty.
     */
    private Map<String, String> getForms(String useridList) {
        Map<String, String> forms = new HashMap<String, String>();

        if (!TextUtils.isEmpty(adConfig.oaid)) {
            forms.put("oaid", adConfig.oaid);
        }

        if (!TextUtils.isEmpty(useridList)) {
            forms.put("preload_ads", useridList);
        }

        return forms;
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (mUserAgent == null) {
            mUserAgent = ApiUtils.generateUserAgent(mContext, VERSION, adConfig.requestDebugAd);
        }
        headers.put("User-Agent", mUserAgent);
        return headers;
    }

    private String requestApi(String url, boolean hasGdtSdkPermission, boolean blockFullscreenAd,
                              String bootType, String useridList) {
        Map<String, String> params = getQueryParams(hasGdtSdkPermission, bootType);
        // Added after the shared params, encoded as "1" or "0".
        params.put("block_fullscreen_ad", blockFullscreenAd ? "1" : "0");
        return okApi.post(url, params, getHeaders(), getForms(useridList));
    }

    /**
     * Each of the three identifier helpers MD5-hashes a non-empty raw value and returns null for
     * null or empty input, which makes getQueryParams leave that key out.
     */
    private String getAndroidId() {
        String deviceId = DeviceUtils.getAndroidId(mContext);
        if (!TextUtils.isEmpty(deviceId)) {
            return Utils.getMD5String(deviceId);
        } else {
            return null;
        }
    }

    private String getDeviceId() {
        String deviceId = DeviceUtils.getDeviceId(mContext);
        if (!TextUtils.isEmpty(deviceId)) {
            return Utils.getMD5String(deviceId);
        } else {
            return null;
        }
    }

    private String getMacAddress() {
        String macAddress = DeviceUtils.getMacAddress(mContext);
        if (!TextUtils.isEmpty(macAddress)) {
            return Utils.getMD5String(macAddress);
        } else {
            return null;
        }
    }

    /**
     * Sends only apikey and, when set, udid in the query, with the caller's r string as the single
     * form field; a JsonSyntaxException from parsing propagates to the caller here.
     */
    public AdStatResponse reportAdStat(String r) {
        String url = url("/v2/app_ads/ads_stat", true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("apikey", adConfig.apiKey);
        if (adConfig.udid != null) {
            params.put("udid", adConfig.udid);
        }

        Map<String, String> forms = new HashMap<String, String>();
        forms.put("r", r);

        String json = okApi.post(url, params, getHeaders(), forms);
        return mGson.fromJson(json, AdStatResponse.class);
    }
}
