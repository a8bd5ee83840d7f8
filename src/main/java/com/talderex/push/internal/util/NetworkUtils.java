/*
 * Reads the active network from ConnectivityManager and reduces it to one of the four TYPE_ codes.
 * getNetworkTypeName turns that code into a short label, and isConnected answers only whether some
 * link is up.
 */
package com.talderex.push.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network the push service reconnects over. Types: 0 none, 1 WiFi (or any other non-mobile link),
 * 2 fast mobile (3G, 4G and later), 3 slow mobile (2G); PushService waits longer before a reconnect on a
 * slower link.
 */
public final class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE_FAST = 2;
    public static final int TYPE_MOBILE_SLOW = 3;

    private NetworkUtils() {
    }

    /**
     * Returns null when the connectivity service is missing or the call throws a
     * SecurityException, so callers treat both as no network.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected link that is not TYPE_MOBILE, such as Ethernet or Bluetooth, counts as
        // WiFi here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_WIFI;
        }
        // Only the five 2G subtypes below count as slow; every other mobile subtype, including
        // unknown ones, counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_MOBILE_SLOW;
            default:
                return TYPE_MOBILE_FAST;
        }
    }

    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_MOBILE_FAST:
                return "mobile";
            case TYPE_MOBILE_SLOW:
                return "mobile-2g";
            // TYPE_NONE and any other code both give "none".
            default:
                return "none";
        }
    }
}
