/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): its log, by component, to logcat. */
package com.bosch.myspin.serversdk.utils;

import android.util.Log;

public final class Logger {
    public enum LogComponent {
        ScreenCapturing
    }

    private Logger() {
    }

    public static void logDebug(LogComponent component, String message) {
        Log.d("mySPIN." + component.name(), message);
    }
}
