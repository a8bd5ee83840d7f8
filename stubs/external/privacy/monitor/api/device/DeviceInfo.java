package external.privacy.monitor.api.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the privacy monitor's device-info API (an outside SDK that watches every read of a
 * device identifier): each call reads the value straight from the framework.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSubscriberId(TelephonyManager tm) {
        return tm.getSubscriberId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSimOperator(TelephonyManager tm) {
        return tm.getSimOperator();
    }
}
