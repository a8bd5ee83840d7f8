package external.platform.core.common.sdk;

import android.os.Build;

/**
 * Stand-in for the platform SDK's version check of device-identifier reads: they are allowed only
 * up to Android 9, later versions refuse them to apps.
 */
public final class SdkVersionChecker {
    private SdkVersionChecker() {
    }

    public static boolean isAllowed() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }
}
