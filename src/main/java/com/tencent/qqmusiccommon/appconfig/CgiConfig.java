package com.tencent.qqmusiccommon.appconfig;

import androidx.annotation.NonNull;

/**
 * Where module requests go and whether their answers may come from the cache.
 * <p>
 * The server is a setting: the system property {@code blackkey.cgi.server} (for example
 * "http://127.0.0.1:8642") or {@link #setServer(String)}; without it the product host is used.
 */
public final class CgiConfig {
    public static final String DEFAULT_SERVER = "https://api.musicservice.example";
    public static final String MUSICU_PATH = "/cgi-bin/musicu.fcg";

    public static final int CACHE_NONE = 0;
    public static final int CACHE_DEFAULT = 1;
    public static final int CACHE_FORCE = 2;

    private static volatile String server = null;

    @NonNull
    public final String name;
    @NonNull
    public final String path;
    public volatile int cacheMode;

    public CgiConfig(@NonNull String name, @NonNull String path, int cacheMode) {
        this.name = name;
        this.path = path;
        this.cacheMode = cacheMode;
    }

    /**
     * A CGI named by its product host and path ("host/cgi-bin/x.fcg"); the server setting still
     * decides the host that requests go to.
     */
    public CgiConfig(@NonNull String name, @NonNull String hostAndPath) {
        this(name, hostAndPath.substring(Math.max(hostAndPath.indexOf('/'), 0)), CACHE_DEFAULT);
    }

    /**
     * Sets the cache mode by its key (CACHE_NONE, CACHE_DEFAULT or CACHE_FORCE).
     */
    public void cacheKey(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public static void setServer(String baseUrl) {
        server = baseUrl;
    }

    @NonNull
    public static String getServer() {
        String s = server;
        if (s == null) {
            s = System.getProperty("blackkey.cgi.server", DEFAULT_SERVER);
        }
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    @NonNull
    public String url() {
        return getServer() + path;
    }

    @NonNull
    public String getUrl() {
        return url();
    }

    /**
     * Whether the url's host follows the host type of the debug settings: only while no server
     * setting names the host.
     */
    public boolean isCustom() {
        return server == null && System.getProperty("blackkey.cgi.server") == null;
    }
}
