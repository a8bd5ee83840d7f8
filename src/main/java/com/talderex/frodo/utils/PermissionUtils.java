/*
 * Checks single permissions and whether GPS location is switched on. Each has-check asks
 * checkCallingOrSelfPermission, which checks the calling process during a binder call and this app
 * otherwise, and reports false if the check throws. isGPSEnable uses the location permission check
 * to choose between asking LocationManager and reading the system location settings directly.
 */
package com.talderex.frodo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PermissionUtils {

    /**
     * ret stays false when the check throws, so a failure reads as not granted; the other checks
     * follow the same pattern.
     */
    public static boolean checkHasCameraPermission( @NonNull Context context ) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasLocationPermission(@NonNull Context context) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasAccessWifiStatePermission(@NonNull Context context) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasWriteSettingPermission(@NonNull Context context) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasReadSettingPermission(@NonNull Context context) {
        boolean ret = false;
        try {
            // Takes the permission as a literal string, not a Manifest constant.
            ret = context.checkCallingOrSelfPermission("com.android.launcher.permission.READ_SETTINGS")
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasReadPhoneStatePermission(@NonNull Context context) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasInternetPermission(@NonNull Context context) {
        boolean ret = false;
        try {
            ret = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean isGPSEnable(@NonNull Context context) {
        // With fine location granted, the GPS provider's on/off state comes from LocationManager.
        if (hasLocationPermission(context)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            // Without the permission, the answer comes from Settings.Secure, whose setting and
            // format depend on the API level.
            if (Build.VERSION.SDK_INT < 19) {
                String providers = android.provider.Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
                if (TextUtils.isEmpty(providers)) {
                    return false;
                }
                // The setting is a comma-separated provider list, so "network,gps" contains "gps"
                // and gives true, while "network" gives false.
                return providers.contains("gps");
            } else {
                int locationMode = 0;
                try {
                    // A missing setting throws SettingNotFoundException and is treated as GPS off.
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                // Only the two modes that use the GPS sensor count, so battery-saving and off both
                // give false.
                return locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            }
        }
    }
}
