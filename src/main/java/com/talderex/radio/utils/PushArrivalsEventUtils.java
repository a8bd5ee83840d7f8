/*
 * Records a "push_content_view" analytics event when a push deep-link URI arrives. The first path
 * segment sets a numeric content type. The second segment, or for one kind the "uri" query
 * parameter, becomes the id. URIs with fewer than two path segments, an empty first segment, or an
 * unlisted first segment record nothing.
 */
package com.talderex.radio.utils;

import android.net.Uri;

import com.talderex.radio.FMApp;
import com.google.gson.JsonObject;

import java.util.List;

public class PushArrivalsEventUtils {

    /**
     * Type mapping: programme or songlist gives 0, or 1 when the query "type" is 6. Channel gives
     * 2, song 3, artist 4, album 5, and doubanmusic 6.
     */
    public static void handleUri(final Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // This guard ensures both get(0) and get(1) below are within bounds.
        if (null == pathSegments || pathSegments.size() < 2) {
            return;
        }

        String lastPath = pathSegments.get(1);
        String firstPath = pathSegments.get(0);
        if (firstPath.isEmpty()) {
            return;
        }

        if (firstPath.equals("programme") || firstPath.equals("songlist")) {
            if (null != lastPath && !lastPath.isEmpty()) {
                // Programme links whose second segment is "user_daily" or "user_share" return
                // early without any event.
                if (lastPath.equals("user_daily")) {
                    return;
                }
                if (lastPath.equals("user_share")) {
                    return;
                }
            }

            String type = uri.getQueryParameter("type");
            // A missing or empty "type" counts as 0. A non-numeric value makes Integer.parseInt
            // throw NumberFormatException, which is not caught here. For example,
            // ".../programme/123?type=6" sends type 1 with id "123".
            int i = android.text.TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
            if (i == 6) {
                sendPushEvent(1, lastPath);
            } else {
                sendPushEvent(0, lastPath);
            }
        } else if (firstPath.equals("channel")) {
            sendPushEvent(2, lastPath);
        } else if (firstPath.equals("artist")) {
            sendPushEvent(4, lastPath);
        } else if (firstPath.equals("song")) {
            sendPushEvent(3, lastPath);
        } else if (firstPath.equals("album")) {
            sendPushEvent(5, lastPath);
        } else if (firstPath.equals("doubanmusic")) {
            // Here the id comes from the "uri" query parameter instead of the path. If that
            // parameter is absent, getQueryParameter returns null.
            String param = uri.getQueryParameter("uri");
            sendPushEvent(6, param);
        }

    }

    /**
     * Builds {"type": <int>, "id": <string>} and records it under the application context. The id
     * is stored as a string even when it looks numeric.
     */
    private static void sendPushEvent(int type, String lastPath) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("id", lastPath);
        StaticsUtils.recordEvent(FMApp.getFMApp(), "push_content_view", jsonObject);
    }

}
