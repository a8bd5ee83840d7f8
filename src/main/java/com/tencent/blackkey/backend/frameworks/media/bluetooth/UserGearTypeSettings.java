/*
 * Stores each gear's type, brand and model as one JSON string in private shared preferences, keyed
 * by the device address; saveGear writes it and findGear reads it back, filling the address in
 * from the key.
 */
package com.tencent.blackkey.backend.frameworks.media.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gear types the user set, kept per device address. A gear without an address (the phone's
 * own outputs) is never kept.
 */
class UserGearTypeSettings {
    private static final String PREF_NAME = "user_gear_type_settings";

    private final SharedPreferences preferences;

    UserGearTypeSettings(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True for any stored entry under the address, even one that findGear cannot parse.
     */
    boolean containsGear(@NonNull String address) {
        return preferences.contains(address);
    }

    @Nullable
    AudioGearInfo findGear(@NonNull String address) {
        String value = preferences.getString(address, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            AudioGearInfo info = new AudioGearInfo();
            info.address = address;
            // gearType is required: an entry without it fails the parse and findGear returns null,
            // while a missing brand or model reads as null.
            info.gearType = json.getInt("gearType");
            info.brand = json.optString("brand", null);
            info.model = json.optString("model", null);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null or empty address writes nothing; a second save for the same address replaces the
     * first, and apply writes to disk in the background.
     */
    void saveGear(@NonNull AudioGearInfo info) {
        if (TextUtils.isEmpty(info.address)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("gearType", info.gearType);
            json.put("brand", info.brand);
            json.put("model", info.model);
            preferences.edit().putString(info.address, json.toString()).apply();
        } catch (JSONException ignored) {
            // put only fails for non-finite numbers, which a gear never holds
        }
    }
}
