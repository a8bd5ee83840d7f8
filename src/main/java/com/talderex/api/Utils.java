/*
 * Keeps one random installation id in private preferences.
 */
package com.talderex.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Utils {

    private static final String PREFS = "api_client";
    private static final String KEY_UUID = "uuid";

    private Utils() {
    }

    /**
     * The id of this installation: made once, then kept in the app's preferences.
     */
    public static synchronized String generateUUID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        // synchronized keeps two first calls from each making an id; apply writes in the
        // background, but the next getString sees the in-memory value at once.
        if (uuid == null) {
            // The dashes are removed, leaving 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
