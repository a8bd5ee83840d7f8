package com.talderex.radio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The active network, network facts for download error reports, and the (resumable) HTTP
 * connections of the downloads.
 */
public class NetworkUtils {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNotConnected(Context context) {
        return !isConnected(context);
    }

    /**
     * The first DNS server the system uses (system property net.dns1), "" when it cannot be read.
     */
    public static String getDNSServer() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "net.dns1", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An unconnected GET connection with the download timeouts, following redirects; the caller
     * may still add headers before connect().
     */
    public static HttpURLConnection getHttpConnection(String url) throws IOException {
        return getHttpConnection(url, 0);
    }

    /**
     * The same connection resuming at byte start (a Range header when start > 0).
     */
    public static HttpURLConnection getHttpConnection(String url, long start) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestMethod("GET");
        if (start > 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return connection;
    }
}
