/*
 * Checks the running API level against Lollipop (21) and Marshmallow (23) so callers can guard
 * newer platform calls.
 */
package com.talderex.frodo.utils;

import android.os.Build;

/**
 * Platform level checks.
 */
public class BuildUtils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
