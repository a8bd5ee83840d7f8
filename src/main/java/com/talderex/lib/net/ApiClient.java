/*
 * Sends HTTP requests and parses each answer body as a JSON object. get, post and request all end
 * in send, which checks connectivity, resolves the URL, writes any form body, reads the whole
 * answer and then disconnects. Connections in flight are kept in the open list under this
 * instance's lock, so a call to close on another thread can cut them off early.
 */
package com.talderex.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON client of the old radio API. A path starting with "/" goes to BASE_URL; a full URL is
 * used as it is. Every answer must be a JSON object; close() ends the connections still open.
 */
public class ApiClient {

    public static final String BASE_URL = "http://www.radio-api.example";

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each is 20
     * seconds.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final Context context;
    private final List<HttpURLConnection> open = new ArrayList<HttpURLConnection>();

    public ApiClient(Context context) {
        // Only the application context is kept, so the client holds no reference to an activity
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public JSONObject get(String path) throws IOException, JSONException {
        return send("GET", path, null);
    }

    /**
     * Posts an already encoded form body ("a=1&b=2").
     */
    public JSONObject post(String path, String body) throws IOException, JSONException {
        return send("POST", path, body);
    }

    /**
     * Posts the pairs as a form.
     */
    public JSONObject request(String url, List<? extends NameValuePair> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // A null list still posts, with an empty body and the form content type, because the body
        // string is never null.
        if (params != null) {
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Names and values are encoded in UTF-8, and a null value is sent as empty: the
                // pairs (q, "a b") and (p, null) give "q=a+b&p=".
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return send("POST", url, body.toString());
    }

    public synchronized void close() {
        for (HttpURLConnection connection : open) {
            connection.disconnect();
        }
        open.clear();
    }

    private JSONObject send(String method, String path, String body) throws IOException, JSONException {
        if (!isNetworkAvailable(context)) {
            throw new IOException("no network");
        }
        // Only a leading slash selects BASE_URL: "/x" becomes BASE_URL + "/x", while anything else
        // goes to new URL as it is.
        String url = path.startsWith("/") ? BASE_URL + path : path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        synchronized (this) {
            open.add(connection);
        }
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // From status 400 up, the error stream is read, so a JSON error body is returned just
            // like a success. A missing stream becomes an IOException that names the code.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
            synchronized (this) {
                open.remove(connection);
            }
        }
    }
}
