package com.talderex.lib.util;

import android.content.Context;

import java.io.File;

/**
 * A named cache directory under the app's cache directory (the player keeps album covers in
 * "album"); it is created with the cache.
 */
public class FileCache {

    private final File dir;

    public FileCache(Context context, String name) {
        dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
