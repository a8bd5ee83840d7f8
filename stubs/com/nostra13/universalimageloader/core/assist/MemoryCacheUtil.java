// Stand-in for Universal Image Loader 1.8's com.nostra13.universalimageloader.core.assist.MemoryCacheUtil, the older
// name of the served 1.9.5 utils.MemoryCacheUtils: hands on to it.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public final class MemoryCacheUtil {
    private MemoryCacheUtil() {
    }

    public static List<Bitmap> findCachedBitmapsForImageUri(String imageUri, MemoryCache memoryCache) {
        return MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri, memoryCache);
    }
}
