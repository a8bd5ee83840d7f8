/*
 * Rewrites CGI request URLs so their host prefix matches a chosen host type, and keeps a debug
 * flag and a host type in the "SP_CGI_CONFIG" shared preferences. buildCgiUrl takes the key from
 * the source URL, getPrefix looks up that key's HostConfig in Configs.hosts and picks a host with
 * getHostByType, and replacePrefix swaps everything before the first path slash for that prefix.
 * resolveHost returns non-custom configs unchanged and sends custom ones through buildCgiUrl.
 */
package com.tencent.qqmusiccommon.appconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.foundation.common.storage.SharedPrefs;
import com.tencent.qqmusic.foundation.common.url.UrlUtils;
import com.tencent.qqmusiccommon.util.parser.JsonParser;

import sdk.cgi.base.Logger;
import sdk.cgi.base.config.Configs;
import sdk.cgi.base.host.HostConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CgiUtil {
    private static final SharedPrefs spCgiConfig = SharedPrefs.getInstance("SP_CGI_CONFIG", 4);
    private static boolean userDebug = spCgiConfig.getBoolean( "SP_KEY_USER_DEBUG", false);

    static {
        // Field initializers run first in textual order, so the preferences are loaded before this
        // writes the stored flag back unchanged.
        setUserDebug(userDebug);
    }

    public static void setUserDebug(boolean shouldLog) {
        userDebug = shouldLog;
        spCgiConfig.putBoolean("SP_KEY_USER_DEBUG", userDebug);
    }

    public static boolean isUserDebug() {
        return userDebug;
    }

    @Nullable
    private static String getHostFromMap(int cgiHostType, HostConfig config) {
        if (config.hostsByType == null) {
            return null;
        }
        return config.hostsByType.get( String.valueOf(cgiHostType));
    }

    public static void setHostType(int type) {
        Logger.instance.info("QQMusicCGIConfig", "[setHostType] " + type);
        spCgiConfig.putInt("SP_KEY_HOST_TYPE", type);
    }

    public static String buildCgiUrl(String source, int cgiHostType) {
        String key = UrlUtils.extractKey(source);
        String targetPrefix = getPrefix(key, cgiHostType);
        return CgiUtil.replacePrefix(source, targetPrefix);
    }

    public static int getHostType() {
        return spCgiConfig.getInt("SP_KEY_HOST_TYPE", 0);
    }

    public static String getPrefix(@NonNull String urlKey, int cgiHostType) {
        HostConfig hostConfig = Configs.hosts.get(urlKey);
        String replace;
        if (hostConfig != null) {
            // When the key has a HostConfig, the host chosen for the type, which may be null, is
            // passed with the key to JsonParser.replaceHost; with no HostConfig the key itself is
            // the prefix.
            replace = JsonParser.replaceHost(CgiUtil.getHostByType(cgiHostType, hostConfig), urlKey);
        } else {
            replace = urlKey;
        }
        // Logs only when the prefix actually changed.
        if (!TextUtils.equals(urlKey, replace)) {
            Logger.instance.info("QQMusicCGIConfig", "[getPrefix] f:" + urlKey + " t:" + replace);
        }
        return UrlUtils.normalizePrefix(replace);
    }

    @Nullable
    public static String getHostByType(int hostType, HostConfig hosts) {
        switch (hostType) {
            case 1: {
                return hosts.primaryHost;
            }
            case 2: {
                return hosts.secondaryHost;
            }
        }
        // Types other than 1 and 2 are looked up in hostsByType by their decimal string, so type 3
        // reads entry "3"; the result is null when the map is absent or has no such entry.
        return CgiUtil.getHostFromMap(hostType, hosts);
    }

    public static String resolveHost(CgiConfig cgiConfig, int cgiHostType) {
        if (!cgiConfig.isCustom()) {
            return cgiConfig.getUrl();
        }
        return CgiUtil.buildCgiUrl(cgiConfig.getUrl(), cgiHostType);
    }

    public static String replacePrefix(String source, String newPrefix) {
        return CgiUtil.replacePrefixAt(source, newPrefix, 0);
    }

    public static String replacePrefixAt(String source, String newPrefix, int startAt) {
        int pathStartIndex;
        // The prefix is glued directly onto the path, so without its trailing slash the host and
        // path would run together.
        if (!newPrefix.endsWith("/")) {
            throw new AssertionError("[newPrefix must and end with '/']");
        }
        String scheme = source.startsWith("https") ? "https://" : "http://";
        String withoutScheme = source.startsWith(scheme) ? source.substring(scheme.length()) : source;
        // 47 is '/'
        int indexSlash = withoutScheme.indexOf(47, startAt);
        if (indexSlash > 0) {
            return scheme + newPrefix + withoutScheme.substring(indexSlash + 1);
        }
        Logger.instance.warn("QQMusicCGIConfig", String.format("[can't found path for cgi: %s][return prefix: %s]", source, newPrefix));
        return scheme + newPrefix;
    }

    /**
     * Source retention only: marks host type ints for tooling and is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface HostType {
    }
}
