// Stand-in for the in-house Rexxar web container library: platform checks.
package com.talderex.rexxar.utils;

import android.os.Build;

public class Utils {
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
