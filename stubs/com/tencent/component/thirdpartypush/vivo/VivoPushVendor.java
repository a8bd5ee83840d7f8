/*
 * Stand-in for the vivo push SDK's vendor entry (not served): vivo push is offered on vivo phones.
 */
package com.tencent.component.thirdpartypush.vivo;

import android.os.Build;

public final class VivoPushVendor {
    private VivoPushVendor() {
    }

    public static boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
