/*
 * Screen, network, IMSI and hashing helpers for the ad SDK, plus two debug dumps that log through
 * L, so they print only when its switch is on.
 */
package com.talderex.ad.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.talderex.ad.model.DoubanAd;

public class Utils {

    /**
     * The whole screen in pixels, system bars included.
     */
    public static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no window manager or display, falls back to the resources' display metrics, which
        // give the app's display area rather than the real screen.
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display != null) {
            display.getRealSize(size);
        } else {
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }

    /**
     * Screen density in dots per inch (the request's "dpi").
     */
    public static float getDisplayDensity(Context context) {
        // densityDpi is an int bucket value such as 480, widened to float.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Width of the app's display area in pixels.
     */
    public static int getAppDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The IMSI, when READ_PHONE_STATE is granted; else null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        // Null without the permission; any exception from TelephonyManager also yields null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMD5String(String data) {
        // Delegates to DigestUtils.md5Hex; null data throws NullPointerException there.
        return DigestUtils.md5Hex(data);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected network counts; one that is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static void dumpDoubanAd(String tag, String message, DoubanAd ad) {
        // The ad is turned into text by string concatenation, so a null ad prints as null; the
        // string is built even when logging is off.
        L.d(tag, message + ", " + ad);
    }

    /**
     * Logs a failed request with the meaning of its code (see DoubanAdListener.onRequestAdFailed).
     */
    public static void dumpErrorCode(String tag, String message, int errorCode) {
        // Codes not listed fall to unknown. Example: errorCode 5 logs message, errorCode=5 (timed
        // out, no backup ad).
        String reason;
        switch (errorCode) {
            case 0:
                reason = "no ad";
                break;
            case 1:
                reason = "preloaded ad not on disk";
                break;
            case 5:
                reason = "timed out, no backup ad";
                break;
            case -1:
                reason = "not initialised or request failed";
                break;
            default:
                reason = "unknown";
                break;
        }
        L.d(tag, message + ", errorCode=" + errorCode + " (" + reason + ")");
    }
}
