/*
 * Keeps the device's current connection type and tells listeners when it changes. refresh reads
 * the type once. register installs a receiver that reads it again on each connectivity broadcast
 * and passes it to onTypeChanged. getNetworkType prefers the debug override to the real reading.
 * Both onTypeChanged and setDebugNetState compare what getNetworkType returns before and after a
 * write, so listeners hear only about changes to that effective value. A real change hidden under
 * an override therefore makes no callback.
 */
package com.tencent.qqmusic.module.network.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's connection (connectivity broadcasts) and tells the listeners when it
 * changes. Types: 1000 none, 1020 unknown mobile, 1021 2G, 1022 3G, 1023 4G, 1024 5G, 1030 Wi-Fi.
 * A debug type, when set, stands in for the real one.
 */
public class NetworkObserver {
    /**
     * getNetworkType and readType return these codes. notifyListeners sorts them into three
     * groups: 1030 is Wi-Fi, 1000 is none, and every other code counts as mobile.
     */
    public static final int TYPE_NONE = 1000;
    public static final int TYPE_MOBILE_UNKNOWN = 1020;
    public static final int TYPE_2G = 1021;
    public static final int TYPE_3G = 1022;
    public static final int TYPE_4G = 1023;
    public static final int TYPE_5G = 1024;
    public static final int TYPE_WIFI = 1030;

    /**
     * The list is copy-on-write, so a listener that adds or removes listeners during a callback
     * does not disturb the loop in progress. addIfAbsent keeps a listener from being called twice.
     */
    private final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * This field is written by refresh and by the receiver's callback, and it may be read from any
     * thread.
     */
    private volatile int networkType = TYPE_NONE;
    /**
     * While this is non-null it replaces networkType in getNetworkType. Null means the real
     * reading is reported.
     */
    @Nullable
    private volatile Integer debugNetState = null;
    /**
     * This is non-null only while a receiver is registered, and register and unregister use it as
     * their guard.
     */
    @Nullable
    private BroadcastReceiver receiver;

    /**
     * Reads the connection as it is now.
     */
    public void refresh(Context context) {
        // This writes the type directly, so no listener is told, even if the type differs from the
        // one before.
        networkType = readType(context);
    }

    public void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onTypeChanged(readType(c));
            }
        };
        // The receiver is registered on the application context, and unregister uses the same one,
        // so the pair matches even when callers pass different contexts.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public int getNetworkType() {
        // The override is read once into a local, so the null check and the returned value see the
        // same value while another thread sets it.
        Integer debug = debugNetState;
        return debug != null ? debug : networkType;
    }

    @Nullable
    public Integer getDebugNetState() {
        return debugNetState;
    }

    public void setDebugNetState(@Nullable Integer type) {
        // Example: the real type is 1030 and the override is set to 1023, so before is 1030, after
        // is 1023, and listeners get onConnectMobile. Clearing the override back to null restores
        // 1030 and sends onConnectWiFi. An override equal to the real type sends nothing.
        int before = getNetworkType();
        debugNetState = type;
        if (before != getNetworkType()) {
            notifyListeners(getNetworkType());
        }
    }

    public void addListener(NetworkStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    private void onTypeChanged(int type) {
        // While an override is set, the effective type stays the same, so a real change only
        // updates networkType. It is reported when setDebugNetState clears the override and the
        // effective type moves.
        int before = getNetworkType();
        networkType = type;
        if (before != getNetworkType()) {
            notifyListeners(getNetworkType());
        }
    }

    private void notifyListeners(int type) {
        // Each listener gets exactly one of three callbacks. 1020 through 1024 all become
        // onConnectMobile, as does any override value that is not one of the constants.
        for (NetworkStateListener listener : listeners) {
            if (type == TYPE_WIFI) {
                listener.onConnectWiFi();
            } else if (type == TYPE_NONE) {
                listener.onDisconnect();
            } else {
                listener.onConnectMobile();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int readType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Ethernet is reported as Wi-Fi, so listeners see it through onConnectWiFi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Any mobile subtype not listed here gives TYPE_MOBILE_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_MOBILE_UNKNOWN;
        }
    }
}
