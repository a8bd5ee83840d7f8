// Stand-in for Tracker of Google Analytics v3 for Android (not on Maven Central). There is no
// analytics service to reach, so a hit is merged with the tracker's fields and only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3";

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        } else {
            fields.remove(key);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        hit.put("&tid", trackingId);
        // A dry run only logs; the level set through the Logger decides whether hits show.
        if (GoogleAnalytics.logLevel.compareTo(Logger.LogLevel.INFO) <= 0 || GoogleAnalytics.dryRun) {
            Log.i(TAG, (GoogleAnalytics.dryRun ? "dry run hit " : "hit ") + hit);
        }
    }
}
