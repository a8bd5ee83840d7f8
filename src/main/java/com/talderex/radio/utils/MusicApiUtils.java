package com.talderex.radio.utils;

import com.talderex.api.Api;
import com.talderex.model.Session;
import com.talderex.radio.FMApp;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app's API client sends with every request, handed to the web pages (cosmos) so that
 * their calls to the API go out as the app's own.
 */
public class MusicApiUtils {

    /**
     * The "client" parameter of the API calls: source, version, system, market and device (see
     * {@link ApiUtils#buildClientInfo}).
     */
    public static String buildClientInfo() {
        FMApp app = FMApp.getFMApp();
        return ApiUtils.buildClientInfo(app, ApiUtils.getSource(app), ApiUtils.getVersion(app),
                ApiUtils.getMarket(app));
    }

    /**
     * The headers of the API calls: the client's User-Agent and, while signed in, the user's
     * token.
     */
    public static Map<String, String> getExtraHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        Api api = FMApp.getFMApp().getDoubanApi();
        if (api.getUserAgent() != null) {
            headers.put("User-Agent", api.getUserAgent());
        }
        Session session = api.getSession();
        if (session != null) {
            headers.put("Authorization", "Bearer " + session.accessToken);
        }
        return headers;
    }
}
