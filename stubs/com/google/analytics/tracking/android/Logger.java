// Stand-in for the logger interface of Google Analytics v3 for Android (libGoogleAnalyticsServices,
// never published to Maven Central). Only what the app calls.
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    void setLogLevel(LogLevel level);
}
