/*
 * Reports whether the camera, fine-location and Wi-Fi-state permissions are granted, treating any
 * exception from the check as not granted.
 */
package com.talderex.radio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean checkHasCameraPermission(Context context) {
        boolean result = true;
        try {
            // checkCallingOrSelfPermission counts the permission as granted if either the calling
            // IPC process or this app holds it.
            result = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean hasLocationPermission(Context context) {
        boolean result = true;
        try {
            result = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean hasAccessWifiStatePermission(Context context) {
        boolean result = true;
        try {
            result = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
