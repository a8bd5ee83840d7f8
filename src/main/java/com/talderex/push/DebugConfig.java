/*
 * Holds the process-wide debug switch and applies it: load restores a debug flag saved through
 * Settings, and setEnabled stores the new value and moves the logcat, file-log and MQTT-client log
 * levels together, between their verbose levels and ASSERT.
 */
package com.talderex.push;

import android.content.Context;
import android.util.Log;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;

public class DebugConfig {
    public static final String DEBUG_TAG = "DPush-v221";

    public static volatile boolean DEBUG = false;

    public static void load(Context context) {
        if (Settings.getInstance(context).getDebugMode()) {
            setEnabled(context, true, "DebugConfig.load()");
        }
    }

    /**
     * Always writes the flag and all three levels, even when the value is unchanged; the return
     * value is true only when enabled differs from the value stored before this call.
     */
    public static boolean setEnabled(Context context, boolean enabled, String tag) {
        boolean changed = false;
        boolean oldValue = Settings.getInstance(context).getDebugMode();
        DEBUG = enabled;
        Settings.getInstance(context).saveDebugMode(enabled);
        if (enabled != oldValue) {
            changed = true;
        }

        // default log level
        int level = enabled ? Log.VERBOSE : Log.ASSERT;
        Logger.setLevel(level); // logcat

        // file log level
        int fileLevel = enabled ? Log.DEBUG : Log.ASSERT;
        Logger.setFileLoggingLevel(context, fileLevel);

        // mqtt client log level
        AndroidMqttClient.LOG_LEVEL = enabled ? Log.VERBOSE : Log.ASSERT;

        return changed;
    }
}
