package sdk.cgi.base.config;

import com.tencent.qqmusiccommon.appconfig.CgiConfig;

import sdk.cgi.base.host.HostConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module request endpoints, by cache mode, and the swappable hosts by the host they stand for.
 */
public final class Configs {
    public static final CgiConfig DEFAULT = new CgiConfig("musicu", CgiConfig.MUSICU_PATH, CgiConfig.CACHE_DEFAULT);
    public static final CgiConfig NO_CACHE = new CgiConfig("musicu_no_cache", CgiConfig.MUSICU_PATH, CgiConfig.CACHE_NONE);
    public static final CgiConfig FORCE_CACHE = new CgiConfig("musicu_force_cache", CgiConfig.MUSICU_PATH, CgiConfig.CACHE_FORCE);

    public static final Map<String, HostConfig> hosts = new ConcurrentHashMap<>();

    private Configs() {
    }
}
