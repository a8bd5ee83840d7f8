/*
 * Stand-in for the push SDK's device helper (not served): tells the phone maker from
 * Build.MANUFACTURER.
 */
package com.tencent.component.thirdpartypush.utils;

import android.os.Build;

public final class ModelHelper {
    private ModelHelper() {
    }

    private static boolean maker(String... names) {
        String m = Build.MANUFACTURER;
        if (m == null) {
            return false;
        }
        for (String name : names) {
            if (m.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuaWei() {
        return maker("huawei", "honor");
    }

    public static boolean isXiaoMi() {
        return maker("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return maker("oppo", "realme", "oneplus");
    }
}
