/*
 * Answers questions about the device's connection through ConnectivityManager, WifiManager and
 * TelephonyManager, each method looking up its service afresh from the given context and returning
 * a fallback when the service is absent. The type checks all start from the active network. One
 * helper acquires and returns a Wi-Fi lock, and the carrier lookup maps the SIM's operator code
 * onto PhoneServiceSupplier.
 */
package com.talderex.radio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network checks of the older player: the active network's kind, WAP proxies, the phone's
 * carrier and a Wi-Fi lock while streaming.
 */
public class NetworkHelper {

    public enum PhoneServiceSupplier {
        CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, UNKNOWN
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service is treated the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isActiveNetworkMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Being connected is required too, so a mobile network that is still connecting reports
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isActiveNetWorkWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A mobile connection through a WAP gateway: a "wap" access point or a proxy host set.
     */
    public static boolean isUsingWap(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike the checks above, this one does not require the network to be connected.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String extra = info.getExtraInfo();
        // Lower-cases with the default locale before searching the access point name for "wap".
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return true;
        }
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    /**
     * A held (reference-counted off) Wi-Fi lock under tag; the caller releases it.
     */
    public static WifiManager.WifiLock acquireWifiLock(Context context, String tag) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
        // With reference counting off, one release frees the lock however many times it was
        // acquired.
        lock.setReferenceCounted(false);
        lock.acquire();
        return lock;
    }

    /**
     * The carrier of the SIM from its operator code (MCC 460 plus MNC).
     */
    public static PhoneServiceSupplier getServiceSupplier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // Anything but a code of at least five characters starting with "460" is UNKNOWN.
        if (operator == null || !operator.startsWith("460") || operator.length() < 5) {
            return PhoneServiceSupplier.UNKNOWN;
        }
        // The MNC is the whole rest of the code: "46001" gives "01" and CHINA_UNICOM, while a
        // six-character "460001" gives "001", which matches no list and ends as UNKNOWN.
        String mnc = operator.substring(3);
        if (mnc.equals("00") || mnc.equals("02") || mnc.equals("04") || mnc.equals("07") || mnc.equals("08")) {
            return PhoneServiceSupplier.CHINA_MOBILE;
        }
        if (mnc.equals("01") || mnc.equals("06") || mnc.equals("09")) {
            return PhoneServiceSupplier.CHINA_UNICOM;
        }
        if (mnc.equals("03") || mnc.equals("05") || mnc.equals("11")) {
            return PhoneServiceSupplier.CHINA_TELECOM;
        }
        return PhoneServiceSupplier.UNKNOWN;
    }
}
