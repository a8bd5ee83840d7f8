package com.talderex.radio.utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network facts for download error reports, and resumable download connections.
 */
public class NetworkUtils {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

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
     * An unconnected GET connection that resumes at byte start (a Range header when start > 0).
     */
    public static HttpURLConnection getHttpConnection(String url, long start) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        if (start > 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return connection;
    }
}
