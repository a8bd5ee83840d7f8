/*
 * Builds a one-line, space-separated client description for API requests from the package name and
 * version, SDK level, device build fields, current network class, a rounded last-known location
 * and a phone-or-tablet flag. init must run first on the main thread to capture the WebView user
 * agent and derive the mobile flag from it; until then the platform token is left out. The network
 * class comes from the active ConnectivityManager network. The location comes from the most
 * accurate last-known fix among enabled providers, rounded to three decimals and cached once a
 * real fix is found. All of this state lives in static fields shared by every caller.
 */
package com.talderex.ad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Api工具类
 */
public class ApiUtils {

    /**
     * Written into the agent in place of the real package name when generateUserAgent is asked for
     * the debug name; the installed package is still used for the version lookup.
     */
    private static final String DEBUG_PACKAGE_NAME = "com.talderex.DOUAdTest";
    private static final String TAG = "ApiUtils";

    /**
     * Set only by init; stays null if init never ran on the main thread.
     */
    private static String sWebViewUserAgent;
    /**
     * Null means init has not run, so generateUserAgent omits the platform token; otherwise it is
     * true when the stored user agent contains a mobile marker.
     */
    private static Boolean sIsPhone;

    /**
     * Rounded latitude and longitude of the first real fix; once set, later calls never query the
     * LocationManager again.
     */
    private static double[] sLocation;

    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_UNCONNECTED = "unconnected";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    /**
     * Does nothing off the main thread, because a WebView can only be created on the UI thread; a
     * non-empty supplied agent skips creating one. Calling it again overwrites both fields.
     */
    public static void init(Context context, String webViewUserAgent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sWebViewUserAgent = webViewUserAgent;
            if(TextUtils.isEmpty(sWebViewUserAgent)) {
                sWebViewUserAgent = getWebviewUa(context);
            }
            sIsPhone = isMobile(sWebViewUserAgent);
        }
    }

    /**
     * 得到apiKey
     *
     * @param context Context
     * @return String
     */
    public static String getApiKey(Context context) {
        // Stays empty when the package lookup or metadata read throws, for example on a null
        // metaData bundle; a bundle without the key yields null instead.
        String apiKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            apiKey = bundle.getString("Douban_Apikey");
        } catch (NameNotFoundException e) {
        } catch (Exception e) {
        }
        return apiKey;
    }

    public static String generateUserAgent(Context context, String clientInfo,
                                               boolean useDebugPackageName) {
        // A null context gives null rather than a partial string.
        if (context == null) {
            return null;
        }

        StringBuilder ua = new StringBuilder();
        ua.append("api-client/");
        ua.append(clientInfo);

        // Read from the application context; this real name is used for the version lookup below
        // even when the debug name is written.
        String pkgName = context.getApplicationContext().getPackageName();
        ua.append(" ");
        if (useDebugPackageName) {
            ua.append(DEBUG_PACKAGE_NAME);
        } else {
            ua.append(pkgName);
        }

        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (NameNotFoundException e) {
        }
        // The version part, shaped like name/versionName(versionCode), is omitted entirely when
        // the package lookup fails.
        if (pinfo != null) {
            ua.append("/");
            ua.append(pinfo.versionName);
            ua.append("(");
            ua.append(pinfo.versionCode);
            ua.append(")");
        }

        ua.append(" Android/");
        ua.append(Build.VERSION.SDK_INT);


        // Spaces in each build field become commas so the value stays one token in the
        // space-separated agent; each field has its own try so one failure does not drop the
        // others. A null field is appended as the text null.
        try {
            String product = Build.PRODUCT;
            if (product != null) {
                product = product.replace(" ", ",");
            }
            ua.append(" product/");
            ua.append(product);
        } catch (Exception e) {
        }

        try {
            String vendor = Build.MANUFACTURER;
            if (vendor != null) {
                vendor = vendor.replace(" ", ",");
            }
            ua.append(" vendor/");
            ua.append(vendor);
        } catch (Exception e) {
        }

        try {
            String model = Build.MODEL;
            if (model != null) {
                model = model.replace(" ", ",");
            }
            ua.append(" model/");
            ua.append(model);
        } catch (Exception e) {
        }

        try {
            ua.append(" network/");
            ua.append(getNetworkDetailType(context));
        } catch (Exception e){
        }

        // The separating space is appended before the lookup, so if getLocation throws, the agent
        // keeps a trailing space but gets no lat/lng tokens. A fix of 39.90421, 116.40739 is
        // cached as 39.904, 116.407 and printed as lat/39.904 lng/116.407; without a fix both
        // print as zero.
        try {
            ua.append(" ");
            double[] location = getLocation(context);
            ua.append(String.format("lat/%1$.3f lng/%2$.3f", location[0], location[1]));
        } catch (Exception e) {
        }

        // The platform token is set off by two spaces and depends entirely on init having run.
        if (sIsPhone != null) {
            if(sIsPhone) {
                ua.append("  platform/mobile");
            } else {
                ua.append("  platform/AndroidPad");
            }

        }

        return ua.toString();
    }

    public static String getWebViewUserAgent() {
        return sWebViewUserAgent;
    }

    /**
     * Builds a throwaway WebView only to read its default agent string, then destroys it; returns
     * null if the settings object is unavailable.
     */
    private static String getWebviewUa(Context context) {
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        String webViewUa = null;
        if(webSettings != null) {
            webViewUa = webSettings.getUserAgentString();
            L.d("Adconfig", "webviewua=" + webViewUa);
        }
        webView.destroy();
        return webViewUa;
    }

    /**
     * Case-sensitive match on three spellings only; a null or empty agent counts as not mobile.
     */
    public static boolean isMobile(String ua) {
        String specialStrMOBILE = "MOBILE";
        String specialStrmobile = "mobile";
        String specialStrMobile = "Mobile";
        return !TextUtils.isEmpty(ua) && (ua.contains(specialStrmobile) || ua.contains(specialStrMobile) || ua.contains(specialStrMOBILE));
    }

    /**
     * Returns wifi, or for cellular a generation label from the radio subtype. Returns unconnected
     * for a null context, no active network, a network that is not both available and connected,
     * or any thrown exception. Returns unknown when the service is missing, the transport is
     * neither Wi-Fi nor cellular, or the subtype is not listed.
     */
    public static String getNetworkDetailType(Context context){
        if (context != null){
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null){
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null){
                        if (info.isAvailable() && info.isConnected() ) {
                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                return NETWORK_TYPE_WIFI;
                            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                switch (info.getSubtype()) {
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        return NETWORK_TYPE_2G;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        return NETWORK_TYPE_4G;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        return NETWORK_TYPE_3G;
                                    default:
                                        return NETWORK_TYPE_UNKNOWN;
                                }
                            } else {
                                return NETWORK_TYPE_UNKNOWN;
                            }
                        } else {
                            return NETWORK_TYPE_UNCONNECTED;
                        }
                    } else {
                        return NETWORK_TYPE_UNCONNECTED;
                    }
                } else {
                    return NETWORK_TYPE_UNKNOWN;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return NETWORK_TYPE_UNCONNECTED;
    }

    private static double[] getLocation(Context context) {
        double[] location;
        // A cached fix is returned without re-querying; when no fix was found nothing is stored,
        // so every call queries again until one appears.
        if (sLocation != null) {
            return sLocation;
        }

        Location locationTemp = doGetLocation(context);
        L.d(TAG, "getLocation() " + locationTemp);
        if(locationTemp != null) {
            location = new double[2];
            // Each coordinate is rounded and range-checked on its own, so an out-of-range latitude
            // becomes 0 while the longitude is kept.
            location[0] = latitudeFormat(locationTemp.getLatitude());
            location[1] = longitudeFormat(locationTemp.getLongitude());
            // only a real location is cached
            sLocation = location;
        } else {
            // A zero pair stands in for no fix.
            location = new double[2];
            location[0] = 0;
            location[1] = 0;
        }
        return location;
    }

    // Require ACCESS_COARSE_LOCATION permission
    private static Location doGetLocation(Context context) {
        // Returns null when no provider is enabled or neither location permission is granted;
        // otherwise it returns the last-known fix with the smallest accuracy radius across enabled
        // providers, or null if none of them has a fix.
        Location locationNetwork = null;
        LocationManager locManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locManager.getProviders(true);

        if (providers == null || providers.isEmpty()) {
            return null;
        }

        if (!hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                && !hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            L.d(TAG, "has not location permission");
            return null;
        }

        for (String provider : providers) {
            Location location = null;

            try {
                // SecurityException maybe raised here
                location = locManager.getLastKnownLocation(provider);
            } catch (Exception e) {
            }

            if (location != null) {
                // A smaller getAccuracy is a tighter radius, so a 20 m fix replaces a 1500 m one;
                // on equal accuracy the earlier provider's fix is kept.
                if (locationNetwork == null
                        || location.getAccuracy() < locationNetwork.getAccuracy()) {
                    locationNetwork = location;
                }
            }
        }

        return locationNetwork;
    }

    /**
     * Rounds and then range-checks, e.g. 91.0004 rounds to 91.0, fails the check and gives 0.
     */
    private static double latitudeFormat(double latitude) {
        double latitudeTemp = decimalFormat(latitude);
        if (validLatitude(latitudeTemp)) {
            return latitudeTemp;
        } else {
            return 0;
        }
    }

    private static double longitudeFormat(double longitude) {
        double longitudeTemp = decimalFormat(longitude);
        if (validLongitude(longitudeTemp)) {
            return longitudeTemp;
        } else {
            return 0;
        }
    }

    private static double decimalFormat(double decimalString) {
        double decimalStringTemp = decimalString;
        // Rounds with DecimalFormat's default HALF_EVEN mode and US symbols, e.g.
        // 116.40739 -> "116.407", so Double.valueOf can parse the result in any locale.
        DecimalFormat df = new DecimalFormat("#0.###", DecimalFormatSymbols.getInstance(Locale.US)); // just keep three decimal
        try{
            decimalStringTemp = Double.valueOf(df.format(decimalString));
        }catch(Exception e){
            // Gives zero if the formatted text cannot be parsed back.
            return 0;
        }
        return decimalStringTemp;
    }

    private static boolean validLatitude(double latitude) {
        // Bounds are inclusive: -90 and 90 both pass.
        return !(latitude < -90 || latitude > 90);
    }

    private static boolean validLongitude(double longitude) {
        // Bounds are inclusive: -180 and 180 both pass.
        return !(longitude < -180 || longitude > 180);
    }

    /**
     * Checks the grant for this process's own pid and uid.
     */
    private static boolean hasPermission(Context context, String permission){
        int permState = context.checkPermission(
                permission,
                Process.myPid(),
                Process.myUid());
        return permState == PackageManager.PERMISSION_GRANTED;
    }
}
