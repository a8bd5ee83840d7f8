/*
 * Gives Glide a disk LRU cache, of Glide's default size, in a subfolder of the application's cache
 * directory, which is resolved when Glide builds the cache.
 */
package com.tencent.blackkey.frontend.adapters.glide

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import java.io.File

/**
 * Glide's disk cache in the app's internal cache folder.
 */
class GlideCacheFactory(context: Context) : DiskLruCacheFactory(
        { File(context.applicationContext.cacheDir, CACHE_DIR_NAME) },
        DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong()
) {
    companion object {
        /**
         * Renaming this points Glide at a new, empty cache folder.
         */
        const val CACHE_DIR_NAME = "platform_glide"
    }
}
