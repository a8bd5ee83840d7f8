/*
 * Stores string values by key in a DiskLruCache under subDir of the app cache directory, capped at
 * maxSize bytes. Every public method first calls ensureDiskCache, which opens the cache lazily. A
 * failed open is retried on the next call, and meanwhile each method returns its empty result:
 * false, null or 0. Each key holds a single value at index 0. clean() deletes the directory and
 * clears the field, so the next call reopens an empty cache.
 */
package com.talderex.radio.utils;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class StringDiskCache {
    private static final String TAG = "StringDiskCache";
    private DiskLruCache diskLruCache;
    private String subDir;
    private long maxSize;
    /**
     * Passed to DiskLruCache.open; changing it makes the library discard entries written under the
     * old value.
     */
    private static final int APP_VERSION = 201406;
    /**
     * One value per key, which is why put and get use index 0.
     */
    private static final int VALUE_COUNT = 1;
    private Context context;

    public StringDiskCache(Context context, String subDir, long maxSize) {
        this.context = context;
        this.subDir = subDir;
        this.maxSize = maxSize;
    }

    private void ensureDiskCache() {
        if (diskLruCache == null) {
            try {
                String dirPath = OfflineUtils.getCacheDirPath(context);
                String diskCacheDir = dirPath + File.separator + subDir;
                File dir = new File(diskCacheDir);
                diskLruCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
            } catch (IOException ex) {
                LogUtils.e(TAG, "new StringDiskCache failed", ex);
                diskLruCache = null;
            }
        }
    }

    public boolean put(String key, String value) {
        ensureDiskCache();
        if (diskLruCache == null) {
            return false;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(key);
            if (editor == null) {
                // another save of this key is under way
                return false;
            }
            editor.set(0, value);
            editor.commit();
        } catch (IOException ex) {
            LogUtils.e(TAG, "put key:" + key + ", value:" + value + ", failed", ex);
            return false;
        } finally {
            if (editor != null) {
                // After a commit this does nothing. If an IOException hit before the commit, it
                // aborts the edit so the key can be edited again.
                editor.abortUnlessCommitted();
            }
        }
        return true;
    }

    public String get(String key) {
        ensureDiskCache();
        if (diskLruCache == null) {
            return null;
        }

        DiskLruCache.Snapshot snapShot = null;
        try {
            snapShot = diskLruCache.get(key);
            if (snapShot != null) {
                // Reads the whole value stored at index 0 as a string.
                return snapShot.getString(0);
            } else {
                return null;
            }
        } catch (IOException ex) {
            LogUtils.e(TAG, "get key:" + key + ", failed", ex);
            return null;
        } finally {
            if (snapShot != null) {
                // Closing the snapshot releases the file streams it holds open.
                snapShot.close();
            }
        }
    }

    public boolean remove(String key) {
        ensureDiskCache();
        if (diskLruCache == null) {
            return false;
        }

        try {
            return diskLruCache.remove(key);
        } catch (IOException e) {
            LogUtils.e(TAG, "remove key:" + key + ", failed");
        }
        return false;
    }

    public boolean contain(String key) {
        ensureDiskCache();
        if (diskLruCache == null) {
            return false;
        }
        DiskLruCache.Snapshot snapShot = null;
        try {
            snapShot = diskLruCache.get(key);
            // A snapshot is taken only to test presence; an IOException falls through to false.
            return snapShot != null;
        } catch (IOException ignored) {
        } finally {
            if (snapShot != null) {
                snapShot.close();
            }
        }
        return false;
    }

    public void clean() {
        ensureDiskCache();
        if (diskLruCache == null) {
            return;
        }

        try {
            // delete() closes the cache and removes its directory contents. Setting the field to
            // null makes the next ensureDiskCache reopen it.
            diskLruCache.delete();
            diskLruCache = null;
        } catch (IOException ex) {
            LogUtils.e(TAG, "clean failed", ex);
        }
    }

    public File getCacheDiretory() {
        ensureDiskCache();
        if (diskLruCache == null) {
            return null;
        }
        return diskLruCache.getDirectory();
    }

    public long getMaxSize() {
        ensureDiskCache();
        if (diskLruCache == null) {
            return 0;
        }
        return diskLruCache.getMaxSize();
    }

    public void setMaxSize(long maxSize) {
        ensureDiskCache();
        if (diskLruCache == null) {
            return;
        }
        // Changes only the open cache. After clean(), the cache reopens with the maxSize given to
        // the constructor.
        diskLruCache.setMaxSize(maxSize);
    }

    public long getSize() {
        ensureDiskCache();
        if (diskLruCache == null) {
            return 0;
        }
        return diskLruCache.size();
    }
}
