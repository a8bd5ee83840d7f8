package com.talderex.radio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen metrics, unit conversion, time strings and app facts. The metrics come from the system
 * resources, so they need no Context.
 */
public class MiscUtils {

    /**
     * Song URLs handed out with a playlist stop working after a while; a list older than this
     * fetches new ones.
     */
    private static final long URL_EXPIRE_TIME = 2 * 60 * 60 * 1000L;

    /**
     * Height of the app's content area (the screen less the system bars), once the first screen
     * has measured it.
     */
    private static int sContentHeight;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return Math.round(25 * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * The content height measured by the first screen when there is one, else the display's.
     */
    public static int getScreenHeight() {
        if (sContentHeight > 0) {
            return sContentHeight;
        }
        return metrics().heightPixels;
    }

    public static void setContentHeight(int height) {
        sContentHeight = height;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }

    /**
     * Meizu phones with a SmartBar answer through their own Build.hasSmartBar(); other phones have
     * no such method.
     */
    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dipToPx(Context context, float dip) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm) + 0.5f);
    }

    public static int changeDpToPixel(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from an hour on; a negative count reads as 0.
     */
    public static String makeTimeString(Context context, long secs) {
        if (secs < 0) {
            secs = 0;
        }
        long hours = secs / 3600;
        long minutes = secs % 3600 / 60;
        long seconds = secs % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static long getTimeNow() {
        return System.currentTimeMillis();
    }

    public static boolean isUrlExpired(long updateTime) {
        return updateTime > 0 && System.currentTimeMillis() - updateTime > URL_EXPIRE_TIME;
    }

    /**
     * Download progress as a whole percentage, "0%" while the total is unknown.
     */
    public static String getProgress(long downloadSize, long totalSize) {
        if (totalSize <= 0) {
            return "0%";
        }
        long percent = Math.min(100, downloadSize * 100 / totalSize);
        return percent + "%";
    }

    public static void showToast(Context context, String msg, boolean isShort) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resId, boolean isShort) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The distribution channel from the manifest's "Douban_Channel" meta-data, "" when none.
     */
    public static String getDoubanChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("Douban_Channel");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("MiscUtils", e);
        }
        return "";
    }
}
