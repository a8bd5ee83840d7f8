/*
 * Wraps one SharedPreferences file as a set of typed items. Each item keeps its value as a JSON
 * string under a fixed key and parses it back with Gson into the item's class. CdnLocalStore hands
 * out a record per store name, and callers replace the hosts, test files and results item by item.
 */
package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * One stored CDN list with its speed test results. Each item is read and written on its own; an
 * item never written reads as its default.
 */
public class CdnLocalRecord {
    private static final Gson GSON = new Gson();

    public final Item<Long> birthTime;
    public final Item<String[]> hosts;
    public final Item<String[]> freeFlowHosts;
    public final Item<String> testFileWifi;
    public final Item<String> testFile2g;
    public final Item<Long[]> speedTestResult;
    public final Item<Long[]> freeFlowSpeedTestResult;

    CdnLocalRecord(@NonNull SharedPreferences preferences) {
        // Only birthTime has a default value (0); every other item reads as null until it is
        // written.
        birthTime = new Item<>(preferences, "birthTime", Long.class, 0L);
        hosts = new Item<>(preferences, "hosts", String[].class, null);
        freeFlowHosts = new Item<>(preferences, "freeFlowHosts", String[].class, null);
        testFileWifi = new Item<>(preferences, "testFileWifi", String.class, null);
        testFile2g = new Item<>(preferences, "testFile2g", String.class, null);
        speedTestResult = new Item<>(preferences, "speedTestResult", Long[].class, null);
        freeFlowSpeedTestResult = new Item<>(preferences, "freeFlowSpeedTestResult", Long[].class, null);
    }

    public static final class Item<T> {
        private final SharedPreferences preferences;
        private final String key;
        private final Class<T> clazz;
        @Nullable
        private final T defaultValue;

        private Item(SharedPreferences preferences, String key, Class<T> clazz, @Nullable T defaultValue) {
            this.preferences = preferences;
            this.key = key;
            this.clazz = clazz;
            this.defaultValue = defaultValue;
        }

        public T get() {
            String json = preferences.getString(key, null);
            // A speedTestResult written as {120, -1} is kept as "[120,-1]" and read back as a new
            // Long[] with those values.
            return json == null ? defaultValue : GSON.fromJson(json, clazz);
        }

        public void set(@Nullable T value) {
            // Writing null removes the key, so the item reads as its default again. apply lets
            // later gets see the value at once while the disk write runs in the background.
            preferences.edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
        }
    }
}
