/*
 * Holds one MapUtils instance, MAP, whose isEmpty counts a null map as empty, so callers need no
 * null check.
 */
package sdk.cgi.base.config;

import java.util.Map;

/**
 * Null-safe checks on collections.
 */
public final class Utils {
    public static final MapUtils MAP = new MapUtils();

    private Utils() {
    }

    public static final class MapUtils {
        private MapUtils() {
        }

        public boolean isEmpty(Map<?, ?> map) {
            return map == null || map.isEmpty();
        }
    }
}
