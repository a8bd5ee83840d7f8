package com.tencent.qqmusic.foundation.common.url;

/**
 * The host part of CGI urls, which the host-type settings swap.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The host of {@code url} without its scheme ("http://a.b/c?d" gives "a.b").
     */
    public static String extractKey(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(start, end);
    }

    /**
     * {@code prefix} ending with one '/', as a url's path is appended to it.
     */
    public static String normalizePrefix(String prefix) {
        return prefix.endsWith("/") ? prefix : prefix + "/";
    }
}
