/*
 * Formats times, durations, intents, bundles, collections and stack traces as log text. It also
 * maps the push service's and the MQTT client's integer status codes to words, and reads the
 * manufacturer, ROM and battery from Build fields, a system property and the sticky battery
 * broadcast. Every method is static. The only state is one Gson, built once without HTML escaping
 * and handed to every caller through getGson and toObject, so calls can come in any order.
 */
package com.talderex.push.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the push SDK: dates and durations as text, dumps for the logs, status texts, vendor checks
 * (MIUI v6 and Flyme 4 take the service path instead of broadcasts) and the shared Gson.
 */
public final class ArteryUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ArteryUtils() {
    }

    public static String formatDate(long time) {
        // A new SimpleDateFormat is made on each call because instances keep mutable state between
        // format calls. Locale.US keeps the digits ASCII whatever the device language; the time
        // zone is the device default.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    public static String dateNow() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * A duration in milliseconds as text, e.g. 3723000 gives "1h2m3s".
     */
    public static String getReadableTime(long millis) {
        // Each unit is taken from the remainder of the next larger one. For example, 90061000 ms
        // is 90061 s, which gives 1 day; 90061 % 86400 = 3661 gives 1 hour; 90061 % 3600 = 61
        // gives 1 minute and 1 second, so the result is "1d1h1m1s".
        long seconds = millis / 1000L;
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append('d');
        }
        if (hours > 0) {
            sb.append(hours).append('h');
        }
        if (minutes > 0) {
            sb.append(minutes).append('m');
        }
        // Seconds are appended even when zero, so 500 ms gives "0s" and 3600000 ms gives "1h0s".
        sb.append(secs).append('s');
        return sb.toString();
    }

    public static String dumpIntent(Intent intent, boolean extras) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        // Extras are read only on request, through toString(Bundle), which gives "{}" when the
        // intent has none.
        if (extras) {
            sb.append(' ').append(toString(intent.getExtras()));
        }
        return sb.toString();
    }

    public static String toString(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            // Each value is printed with its own toString; a null value prints as "null".
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    public static String toString(Collection<?> collection) {
        // TextUtils.join uses each element's toString, so an empty collection gives "" while a
        // null one gives "[]".
        return collection == null ? "[]" : TextUtils.join(",", collection);
    }

    public static String getStackTrace(Throwable tr) {
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Id of a drawable of the app by name, or 0 when it has none.
     */
    public static int getDrawableId(Context context, String name) {
        // A null or empty name returns 0 before any resource lookup. getIdentifier also gives 0
        // for a name that matches no drawable in the app's package.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getSdkUserAgent(Context context) {
        return "DPush/221 (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    /**
     * Text of a PushService status code (PushService.onStatusChanged).
     */
    public static String getMessageByServiceStatus(int status) {
        // Only codes 1 to 10 have a text; any other value gives "unknown".
        switch (status) {
            case 1:
                return "created";
            case 2:
                return "mqtt connected";
            case 3:
                return "mqtt disconnected";
            case 4:
                return "mqtt connection lost";
            case 5:
                return "mqtt connect failed";
            case 6:
                return "requesting client id";
            case 7:
                return "mqtt connecting";
            case 8:
                return "reconnect scheduled";
            case 9:
                return "waiting for network";
            case 10:
                return "stopped";
            default:
                return "unknown";
        }
    }

    /**
     * Text of an MQTT connection state (AndroidMqttClient.MQTT_*).
     */
    public static String getMessageByMqttStatus(int status) {
        switch (status) {
            case 0:
                return "connected";
            case 1:
                return "connecting";
            case 2:
                return "disconnecting";
            case 3:
                return "disconnected";
            case 4:
                return "closed";
            default:
                return "unknown";
        }
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizuDevice() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // The display string is checked for null before toLowerCase, and Locale.US keeps the
        // lowercasing independent of the device locale.
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isFlyme4() {
        String display = Build.DISPLAY;
        // isFlyme() runs first and returns false on a null display, so toLowerCase below never
        // meets null. The pattern accepts "flyme 4", "flymeos 4" and "flyme os 4.1", but not
        // "flyme 5".
        return isFlyme() && display.toLowerCase(Locale.US).matches(".*flyme\\s*(os\\s*)?4.*");
    }

    public static boolean isMIUIv6() {
        // Writing the literal first means a null result from getSystemProperty gives false rather
        // than an exception.
        return "V6".equals(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String key) {
        try {
            // The property class is reached by reflection. Any exception, from a missing class or
            // method to a failed invoke, returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * @return the object, or null when the JSON doesn't parse
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            // A parse failure such as malformed JSON is caught and returned as null, so callers
            // must treat null as "no object".
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBatteryStatus(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "unknown";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        // Level is scaled to a percentage. For example, level 45 on scale 50 gives 90. A missing
        // level or a non-positive scale gives "-1%". A full battery also counts as charging.
        int percent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
        return percent + "%" + (charging ? " charging" : "");
    }

    public static String getBuildInfo(boolean full) {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" Android ").append(Build.VERSION.RELEASE)
                .append(" (").append(Build.VERSION.SDK_INT).append(')');
        // writeCrashFile passes false, so crash entries carry only the maker, model and Android
        // release. Passing true adds the display and fingerprint strings.
        if (full) {
            sb.append(' ').append(Build.DISPLAY).append(' ').append(Build.FINGERPRINT);
        }
        return sb.toString();
    }
}
