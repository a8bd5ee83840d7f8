// Stand-in for GoogleAnalytics of Google Analytics v3 for Android (not on Maven Central): hands
// out one Tracker per property id and keeps the dry-run flag and the log level.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    static volatile boolean dryRun;
    static volatile Logger.LogLevel logLevel = Logger.LogLevel.WARNING;

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private Tracker defaultTracker;
    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The first tracker made becomes the default one.
     */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
            if (defaultTracker == null) {
                defaultTracker = tracker;
            }
        }
        return tracker;
    }

    public synchronized Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDryRun(boolean dryRun) {
        GoogleAnalytics.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }
}
