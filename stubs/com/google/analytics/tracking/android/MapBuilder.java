// Stand-in for MapBuilder of Google Analytics v3 for Android (not on Maven Central): builds the
// parameter map of one hit, with the v3 parameter names.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : value.toString());
        return builder;
    }

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "appview");
        return builder;
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
