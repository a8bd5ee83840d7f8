package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.blackkey.apn.ApnManager;

/**
 * Where CDN lists and their speed test results are kept between runs: one record for wifi and
 * one for mobile networks (hosts measured on one say nothing about the other), plus the vkey.
 */
public class CdnLocalStore {
    private static final String PREFIX = "cdn_record_";

    @NonNull
    private final Context context;
    @NonNull
    private final SharedPreferences common;

    public CdnLocalStore(@NonNull Context context) {
        this.context = context;
        this.common = context.getSharedPreferences("cdn_common", Context.MODE_PRIVATE);
    }

    /** The record of the network the device is on now. */
    @NonNull
    public String getStoreName() {
        return PREFIX + (ApnManager.isWifiNetWork() ? "wifi" : "mobile");
    }

    @NonNull
    public CdnLocalRecord getRecord(@NonNull String storeName) {
        return new CdnLocalRecord(context.getSharedPreferences(storeName, Context.MODE_PRIVATE));
    }

    public void saveVkey(@NonNull String vkey) {
        common.edit().putString("vkey", vkey).apply();
    }

    @Nullable
    public String getVkey() {
        return common.getString("vkey", null);
    }
}
