/*
 * Static replacements for privacy-sensitive Android calls, each taking the system object it would
 * act on as its first parameter. Gated methods check shouldBlock on every call. While the
 * PrivacySentry privacy prompt has not been shown, they return null, an empty string or an empty
 * array, or skip the action. Afterwards they forward to the real API. Another group never reads
 * the real value at all. Every path logs through printValue.
 */
package com.talderex.radio;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yl.lib.sentry.hook.PrivacySentry;

import java.net.NetworkInterface;
import java.util.List;

public class FrodoProxy {
    private static final String TAG = "FMProxy";

    /**
     * Reads the PrivacySentry flag on each call, so gated methods switch behaviour as soon as that
     * flag changes.
     */
    public static boolean shouldBlock() {
        return !PrivacySentry.Privacy.INSTANCE.hasShowPrivacy();
    }

    /**
     * Logs one line per call and never changes a result. When maybeMock is true, the message
     * depends on shouldBlock (not agreed versus mock). When it is false, the log says the original
     * value is returned.
     */
    private static void printValue(String methodName, boolean maybeMock) {
        if (maybeMock) {
            if (shouldBlock()) {
                Log.i(TAG, methodName + " call ： 未同意隐私政策，返回空");
            } else {
                Log.i(TAG, methodName + " call ： mock 返回空");
            }
        } else {
            Log.i(TAG, methodName + " call ： 返回原值");
        }
    }

    /**
     * Returns an empty string whether or not consent is given. The same holds for every device-ID
     * getter through getMeid, including the slot variants, and none of them touch the
     * TelephonyManager.
     */
    public static String getDeviceId(TelephonyManager telephonyManager) {
        printValue("getDeviceId", true);
        return "";
    }

    public static String getDeviceId(TelephonyManager tx, int slotId) {
        printValue("getDeviceId slot", true);
        return "";
    }

    public static String getImei(TelephonyManager tx) {
        printValue("getImei", true);
        return "";
    }

    public static String getImei(TelephonyManager tx, int slotId) {
        printValue("getImei slot", true);
        return "";
    }

    public static String getSubscriberId(TelephonyManager tx) {
        Log.i(TAG,  "getSubscriberId call");
        printValue("getSubscriberId", true);
        return "";
    }

    public static String getSubscriberId(TelephonyManager tx, int subId) {
        printValue("getSubscriberId slot", true);
        return "";
    }

    public static String getSimSerialNumber(TelephonyManager tx) {
        printValue("getSimSerialNumber", true);
        return "";
    }

    public static String getSimSerialNumber(TelephonyManager tx, int subId) {
        printValue("getSimSerialNumber slot", true);
        return "";
    }

    public static String getLine1Number(TelephonyManager tx) {
        printValue("getLine1Number", true);
        return "";
    }

    public static String getLine1Number(TelephonyManager tx, int subId) {
        printValue("getLine1Number slot", true);
        return "";
    }

    public static String getMeid(TelephonyManager tx) {
        printValue("getMeid", true);
        return "";
    }

    public static String getMeid(TelephonyManager tx, int slotId) {
        printValue("getMeid slot", true);
        return "";
    }

    /**
     * While blocked this returns null rather than an empty list, so callers must check for null.
     * Once allowed, it forwards to the real call.
     */
    public static List<CellInfo> getAllCellInfo(TelephonyManager tx) {

        if (shouldBlock()) {
            printValue("getAllCellInfo", true);
            return null;
        } else {
            printValue("getAllCellInfo", false);
            return tx.getAllCellInfo();
        }
    }

    /**
     * Always returns null without querying the LocationManager, unlike getLastKnownLocation.
     */
    public static Location getLastLocation(LocationManager locationManager) {
        printValue("getLastLocation", true);
        return null;
    }

    public static Location getLastKnownLocation(LocationManager locationManager, String provider) {
        if (shouldBlock()) {
            printValue("getLastKnownLocation", true);
            return null;
        } else {
            printValue("getLastKnownLocation", false);
            return locationManager.getLastKnownLocation(provider);
        }
    }

    /**
     * While blocked the listener is never registered, and this method does not register it later
     * once consent is given.
     */
    public static void requestLocationUpdates(
            LocationManager locationManager,
            String provider,
            long minTime,
            float minDistance,
            LocationListener listener) {
        if (shouldBlock()) {
            printValue("requestLocationUpdates", true);
        } else {
            printValue("requestLocationUpdates", false);
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager am, int maxNum) {
        if (shouldBlock()) {
            printValue("getRunningTasks", true);
            return null;
        } else {
            printValue("getRunningTasks", false);
            return am.getRunningTasks(maxNum);
        }
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager am, int maxNum, int flags) {
        if (shouldBlock()) {
            printValue("getRecentTasks", true);
            return null;
        } else {
            printValue("getRecentTasks", false);
            return am.getRecentTasks(maxNum, flags);
        }
    }

    /**
     * Both branches return null and log a mock, so process information is never read here even
     * after consent.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        if (shouldBlock()) {
            printValue("getRunningAppProcesses", true);
            return null;
        } else {
            printValue("getRunningAppProcesses", true);
            return null;
        }
    }

    /**
     * The package and intent queries follow the same pattern: null while blocked, the
     * PackageManager result afterwards.
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        if (shouldBlock()) {
            printValue("getInstalledPackages", true);
            return null;
        } else {
            printValue("getInstalledPackages", false);
            return pm.getInstalledPackages(flags);
        }
    }

    public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        if (shouldBlock()) {
            printValue("queryIntentActivities", true);
            return null;
        } else {
            printValue("queryIntentActivities", false);
            return pm.queryIntentActivities(intent, flags);
        }
    }

    public static List<ResolveInfo> queryIntentActivityOptions(PackageManager pm, ComponentName caller, Intent[] specifics, Intent intent, int flags) {
        if (shouldBlock()) {
            printValue("queryIntentActivityOptions", true);
            return null;
        } else {
            printValue("queryIntentActivityOptions", false);
            return pm.queryIntentActivityOptions(caller, specifics, intent, flags);
        }
    }

    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        if (shouldBlock()) {
            printValue("getPrimaryClip", true);
            return null;
        } else {
            printValue("getPrimaryClip", false);
            return clipboardManager.getPrimaryClip();
        }
    }

    public static CharSequence getText(ClipboardManager clipboardManager) {
        if (shouldBlock()) {
            printValue("getText", true);
            return null;
        } else {
            printValue("getText", false);
            return clipboardManager.getText();
        }
    }

    /**
     * Writes are gated too. While blocked the clip is dropped and the caller gets no sign of it.
     */
    public static void setPrimaryClip(ClipboardManager clipboardManager, ClipData clip) {
        if (shouldBlock()) {
            printValue("setPrimaryClip", true);
        } else {
            printValue("setPrimaryClip", false);
            clipboardManager.setPrimaryClip(clip);
        }
    }

    public static void setText(ClipboardManager clipboardManager, CharSequence text) {
        if (shouldBlock()) {
            printValue("setText", true);
        } else {
            printValue("setText", false);
            clipboardManager.setText(text);
        }
    }

    /**
     * Always returns an empty string without reading wifiInfo.
     */
    public static String getMacAddress(WifiInfo wifiInfo) {
        printValue("getMacAddress", true);
        return "";
    }

    /**
     * A blocked SSID or BSSID comes back as an empty string rather than null, unlike the list and
     * location methods.
     */
    public static String getSSID(WifiInfo wifiInfo) {
        if (shouldBlock()) {
            printValue("getSSID", true);
            return "";
        } else {
            printValue("getSSID", false);
            return wifiInfo.getSSID();
        }
    }

    public static String getBSSID(WifiInfo wifiInfo) {
        if (shouldBlock()) {
            printValue("getBSSID", true);
            return "";
        } else {
            printValue("getBSSID", false);
            return wifiInfo.getBSSID();
        }
    }

    public static List<ScanResult> getScanResults(WifiManager wifiManager) {
        if (shouldBlock()) {
            printValue("getScanResults", true);
            return null;
        } else {
            printValue("getScanResults", false);
            return wifiManager.getScanResults();
        }
    }

    /**
     * Both branches return an empty string, so the serial is never read.
     */
    public static String getSerial() {
        if (shouldBlock()) {
            printValue("getSerial", true);
            return "";
        } else {
            printValue("getSerial", true);
            return "";
        }
    }

    /**
     * The setting name is used as the logged method name. With consent it reads Settings.Secure
     * and turns any exception into an empty string. A null returned by the system passes through
     * unchanged.
     */
    public static String getString(ContentResolver cr, String name) {
        if (shouldBlock()) {
            printValue(name, true);
            return "";
        } else {
            try {
                printValue(name, false);
                return Settings.Secure.getString(cr, name);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Both branches return a new zero-length array without calling nif, so callers see an empty
     * address rather than null.
     */
    public static byte[] getHardwareAddress(NetworkInterface nif) {
        if (shouldBlock()) {
            printValue("getHardwareAddress", true);
            return new byte[0];
        } else {
            printValue("getHardwareAddress", true);
            return new byte[0];
        }
    }
}
