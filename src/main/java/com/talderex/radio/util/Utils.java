/*
 * Static helpers with no shared state apart from three constants (a service class name and two
 * compiled patterns), so each method works alone and can be called in any order. They cover
 * dp-to-pixel and screen sizes, lenient number parsing with a fallback, string and e-mail checks,
 * toasts and a message dialog, and a test for a running service. Song URLs are read for their bit
 * rate, a Bundle is turned into a URL query, and the package manager supplies the app's version
 * and channel.
 */
package com.talderex.radio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.talderex.radio.model.QualityType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the older player screens and service.
 */
public class Utils {

    /**
     * The player service of the older screens, looked up by name among the running services.
     */
    private static final String RADIO_SERVICE = "com.talderex.radio.service.RadioService";
    /**
     * The local part allows word characters, dots, %, + and -; the domain needs at least one dot
     * and a final label of two or more letters, so "a.b@x-y.com" matches and "a@b" does not.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Song file names carry their bit rate, e.g. ".../p1234567_128k.mp4".
     */
    private static final Pattern SONG_KBPS = Pattern.compile("_(\\d+)k\\.");

    /**
     * A null view is ignored.
     */
    public static void setCompatibleBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static int dipTopx(Context context, float dip) {
        // applyDimension gives a float pixel size, and adding 0.5 before the cast rounds positive
        // values to the nearest pixel: 1.5 dp at density 1.5 is 2.25 px, which becomes 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getAppDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getAppDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int parseInt(String s, int defValue) {
        try {
            // The text is trimmed first, so " 42 " gives 42, while null, "", "4.2" or a number
            // beyond int range give defValue.
            return s == null ? defValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String s, long defValue) {
        try {
            return s == null ? defValue : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Blank text and the word "null" count as empty here, so isNotEmpty below is false for "  ",
     * unlike StringUtils.isNotEmpty.
     */
    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isNullOrEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        // Only digits pass, with no sign or point, so "-1" and "1.0" are false; Character.isDigit
        // also accepts non-ASCII digits.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateEmail(String email) {
        // The address is trimmed before matching, so leading or trailing spaces still validate.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLonger(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * A plain message dialog with an OK button.
     */
    public static void showDialog(Context context, int msgId) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The FileCache key of a song's lyric.
     */
    public static String getLyricKey(String sid) {
        // sid is joined as is, so a null sid gives "lyric_null".
        return "lyric_" + sid;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the class name is compared with RADIO_SERVICE; on recent Android versions this list
        // holds just the app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (RADIO_SERVICE.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seconds as "m:ss".
     */
    public static String makeTimeString(int secs) {
        // Negative input shows as "0:00"; minutes do not roll into hours, so 125 gives "2:05" and
        // 3725 gives "62:05".
        if (secs < 0) {
            secs = 0;
        }
        return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
    }

    /**
     * The bit rate named in a song URL; QUALITY_NORMAL when the URL names none.
     */
    public static QualityType getSongQuality(String url) {
        if (url != null) {
            Matcher m = SONG_KBPS.matcher(url);
            // find() takes the first "_<digits>k." anywhere in the URL, so "p1234567_128k.mp4"
            // passes 128 to QualityType.from.
            if (m.find()) {
                return QualityType.from(Integer.parseInt(m.group(1)));
            }
        }
        return QualityType.QUALITY_NORMAL;
    }

    /**
     * The bundle's string values as a URL query, "k1=v1&k2=v2", UTF-8 encoded.
     */
    public static String encodeUrl(Bundle params) {
        // A null bundle gives ""; keys with null values are skipped, and pairs follow keySet()
        // order.
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            // The '&' goes only before a second or later pair, so skipped keys leave no stray
            // separator.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // String.valueOf turns any value type into text, and URLEncoder writes spaces as
                // '+', so {q: "a b"} gives "q=a+b".
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this wraps an exception that is not
                // expected to occur.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName itself may be null, and it is returned as is.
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
            // The value can be of any meta-data type; String.valueOf turns a numeric channel into
            // its decimal text.
            if (info.metaData != null && info.metaData.get("Douban_Channel") != null) {
                return String.valueOf(info.metaData.get("Douban_Channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is only logged, and the method falls through to "".
            DBLog.e("Utils", "no package info: " + e);
        }
        return "";
    }
}
