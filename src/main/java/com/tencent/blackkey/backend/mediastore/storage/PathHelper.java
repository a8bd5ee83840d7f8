package com.tencent.blackkey.backend.mediastore.storage;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Paths of storage volumes.
 */
final class PathHelper {
    private PathHelper() {
    }

    /**
     * Resolves "." and ".." segments ("/storage/./sd/../emulated" gives "/storage/emulated"); a
     * path that is no valid URI path is returned as it is.
     */
    static String normalizePath(String path) {
        try {
            return new URI(null, null, path, null).normalize().getPath();
        } catch (URISyntaxException e) {
            return path;
        }
    }
}
