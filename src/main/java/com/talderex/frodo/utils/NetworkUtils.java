package com.talderex.frodo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class NetworkUtils {

    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_NO_CONNECTED = "no_connected";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE_2G = "2G";
    public static final String TYPE_MOBILE_3G = "3G";
    public static final String TYPE_MOBILE_4G = "4G";

    /**
     * Returns one of the TYPE_* strings. Connectivity is checked first, so the -1 from
     * getNetworkType normally lands in default only through a race.
     */
    public static String getNetworkTypeName(@NonNull Context context) {
        if (!NetworkUtils.isConnected(context)) {
            return TYPE_NO_CONNECTED;
        }
        switch (getNetworkType(context)) {
        // Every mobile connectivity subtype is resolved further by the radio technology.
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
            return getMobileNetworkType(context);
        case ConnectivityManager.TYPE_WIFI:
            return TYPE_WIFI;
        default:
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Returns -1 when there is no connectivity service or no active network. Otherwise it returns
     * a ConnectivityManager.TYPE_* value.
     */
    public static int getNetworkType(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return -1;
        }
        return activeNetworkInfo.getType();
    }

    /**
     * From API 24, getDataNetworkType needs READ_PHONE_STATE. Without that permission this returns
     * 0, which getMobileNetworkType maps to "unknown".
     */
    public static int getDataNetworkType(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                networkType = telephonyManager.getDataNetworkType();
            }
        } else {
            networkType = telephonyManager.getNetworkType();
        }
        return networkType;
    }

    /**
     * Any technology not listed here, e.g. NETWORK_TYPE_NR, falls through to "unknown".
     */
    private static String getMobileNetworkType(@NonNull Context context) {
        switch (getDataNetworkType(context)) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:  //	int NETWORK_TYPE_1xRTT	Current network is 1xRTT
        case TelephonyManager.NETWORK_TYPE_CDMA:   //	int NETWORK_TYPE_CDMA	Current network is CDMA: Either IS95A or IS95B
        case TelephonyManager.NETWORK_TYPE_EDGE:   //	int NETWORK_TYPE_EDGE	Current network is EDGE
        case TelephonyManager.NETWORK_TYPE_GPRS:   //	int NETWORK_TYPE_GPRS	Current network is GPRS
        case TelephonyManager.NETWORK_TYPE_IDEN:   //	int NETWORK_TYPE_IDEN	Current network is iDen
                return TYPE_MOBILE_2G;

        // eHRPD is grouped with 3G here, not with LTE.
        case TelephonyManager.NETWORK_TYPE_EHRPD:  //	int NETWORK_TYPE_EHRPD	Current network is eHRPD
        case TelephonyManager.NETWORK_TYPE_EVDO_0: //	int NETWORK_TYPE_EVDO_0	Current network is EVDO revision 0
        case TelephonyManager.NETWORK_TYPE_EVDO_A: //	int NETWORK_TYPE_EVDO_A	Current network is EVDO revision A
        case TelephonyManager.NETWORK_TYPE_EVDO_B: //	int NETWORK_TYPE_EVDO_B	Current network is EVDO revision B
        case TelephonyManager.NETWORK_TYPE_HSDPA:  //	int NETWORK_TYPE_HSDPA	Current network is HSDPA
        case TelephonyManager.NETWORK_TYPE_HSPA:   //	int NETWORK_TYPE_HSPA	Current network is HSPA
        case TelephonyManager.NETWORK_TYPE_HSPAP:  //	int NETWORK_TYPE_HSPAP	Current network is HSPA+
        case TelephonyManager.NETWORK_TYPE_HSUPA:  //	int NETWORK_TYPE_HSUPA	Current network is HSUPA
        case TelephonyManager.NETWORK_TYPE_UMTS:   //	int NETWORK_TYPE_UMTS	Current network is UMTS
                return TYPE_MOBILE_3G;

        case TelephonyManager.NETWORK_TYPE_LTE:      //	int NETWORK_TYPE_LTE	Current network is LTE
                return TYPE_MOBILE_4G;
            
        default:
                return TYPE_UNKNOWN;
        }
    }

    public static boolean isNotConnected(@NonNull Context context) {
        return !isConnected(context);
    }

    /**
     * A null context is reported as connected. A network that is only connecting also counts as
     * connected.
     */
    public static boolean isConnected(@NonNull Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifi(@NonNull Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Matches only TYPE_MOBILE, not the other mobile subtypes that getNetworkTypeName groups as
     * mobile.
     */
    public static boolean isMobile(@NonNull Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }
}
