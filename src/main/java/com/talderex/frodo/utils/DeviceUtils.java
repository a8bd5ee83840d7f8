package com.talderex.frodo.utils;

import android.os.Build;

/**
 * Maker checks for device-specific workarounds.
 */
public class DeviceUtils {

    /**
     * Huawei's i-series phones (Huawei or Honor brand, model name starting with "i" after the
     * brand prefix is dropped, e.g. "HUAWEI i7").
     */
    public static boolean isHUAWEIiSeries() {
        if (!isMaker("HUAWEI") && !isMaker("HONOR")) {
            return false;
        }
        String model = Build.MODEL == null ? "" : Build.MODEL.trim().toUpperCase();
        if (model.startsWith("HUAWEI")) {
            model = model.substring("HUAWEI".length()).trim();
        }
        return model.startsWith("I");
    }

    public static boolean isOPPOSeries() {
        return isMaker("OPPO");
    }

    private static boolean isMaker(String name) {
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name))
                || (Build.BRAND != null && Build.BRAND.equalsIgnoreCase(name));
    }
}
