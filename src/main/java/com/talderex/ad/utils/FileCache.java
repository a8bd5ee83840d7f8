/*
 * Stores downloaded resources and JSON strings under the app's cache directory in two separate
 * ways. Binary resources go through a lazily opened DiskLruCache in a res subfolder, keyed by the
 * MD5 hex of their URL with one value per entry; saveResource writes them and hasResourceDownload,
 * loadBitmap and loadFile read them back. JSON data uses static methods that write plain files,
 * named by the MD5 of a caller key plus .json, into the parent folder through FileUtils. Failures
 * are swallowed, so callers see false or null instead of exceptions.
 */
package com.talderex.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileCache {

    public static final String CACHE_DOUBAN_ADS = "douban_ads";
    private static final String TAG = "FileCache";

    private static final String CACHE_DIR_NAME = "douban_ad";
    private static final String CACHE_RES_NAME = "res";
    private static final String JSON_SUFFIX = ".json";

    /**
     * Maximum number of bytes the disk cache may hold, passed to DiskLruCache.open.
     */
    private final long size;
    /**
     * Null until the first successful open; volatile so a cache opened on one thread is seen by
     * others.
     */
    private volatile DiskLruCache cache;
    private Context context;

    public FileCache(Context context, long size) {
        this.context = context;
        this.size = size;
    }

    /**
     * Opens lazily on first use; if opening throws, cache stays null, every caller treats that as
     * a miss, and the next call tries again. App version 1 and one value per entry are fixed, so
     * all reads and writes use index 0.
     */
    private void ensureDiskCache() {
        if (cache == null) {
            try {
                cache = DiskLruCache.open(getResourceDir(context), 1, 1, size);
            } catch (IOException e) {

            }
        }
    }

    private File getResourceDir(Context context) {
        File dir = getDiskCacheDir(context, CACHE_DIR_NAME + File.separator + CACHE_RES_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True only when a committed entry exists for the URL's key; an empty URL is always false.
     */
    public boolean hasResourceDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ensureDiskCache();
        if (cache != null) {
            String key = DigestUtils.md5Hex(url);
            Snapshot snapshot;
            try {
                snapshot = cache.get(key);
                if (snapshot != null) {
                    InputStream in = snapshot.getInputStream(0);
                    if (in != null) {
                        snapshot.close();
                        return true;
                    }
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Copies body into the entry in 4096-byte chunks and commits; the body is read to its end but
     * not closed here, so the caller keeps ownership. Returns false when cache.edit gives null,
     * which DiskLruCache does while another edit of the same key is open.
     */
    public boolean saveResource(String url, InputStream body) {
        if (body == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ensureDiskCache();
        if (cache != null) {
            String key = DigestUtils.md5Hex(url);
            DiskLruCache.Editor edit = null;
            try {
                edit = cache.edit(key);
                if (edit != null) {
                    OutputStream outputStream = edit.newOutputStream(0);
                    outputStream = new BufferedOutputStream(outputStream);
                    try {
                        byte[] buffer = new byte[4096];
                        int readedLen;
                        while ((readedLen = body.read(buffer, 0, 4096)) != -1) {
                            outputStream.write(buffer, 0, readedLen);
                        }

                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }

                    // Committing only after the stream is closed publishes the complete entry;
                    // until then readers see the earlier value or none.
                    edit.commit();
                    return true;
                }
            } catch (IOException e) {
                // A failed copy rolls back the partial entry, so no half-written file becomes
                // readable.
                if (edit != null) {
                    edit.abortUnlessCommitted();
                }
            } finally {
                // The journal is flushed on every path so the entry's state is recorded on disk.
                silentFlush(cache);
            }

        }

        return false;
    }

    private void silentFlush(DiskLruCache cache) {
        try {
            cache.flush();
        } catch (IOException e) {

        }
    }


    /**
     * Decodes the cached image for the URL, downsampled so its width fits within twice the display
     * width; returns null on a miss, an I/O error or an OutOfMemoryError.
     */
    public Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ensureDiskCache();
        Snapshot snapshot = null;
        if (cache != null) {
            String key = DigestUtils.md5Hex(url);

            try {
                snapshot = cache.get(key);
                if (snapshot != null) {
                    InputStream in = snapshot.getInputStream(0);
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = false;

                    // getSample opens its own snapshot to read the bounds, which leaves this
                    // stream at its start for the full decode.
                    op.inSampleSize = getSample(key);

                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, op);
                    // A stored entry that cannot be decoded is removed, so hasResourceDownload
                    // reports false for it afterwards.
                    if (bitmap == null) {
                        boolean needFlush = cache.remove(key);
                        if (needFlush) {
                            silentFlush(cache);
                        }
                    }
                    return bitmap;
                }

            } catch (IOException e) {

            } catch (OutOfMemoryError e) {

            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }

            }
        }
        return null;
    }

    /**
     * Halves the width until it is at most twice the app display width. For example, a display
     * width of 720 gives a limit of 1440, and a 4000-pixel image goes 4000, 2000, 1000 for a
     * sample size of 4. If the entry is missing or an error occurs, 1 is returned.
     */
    private int getSample(String key) {
        Snapshot snapshot = null;
        int sampleSize = 1;

        try {
            snapshot = cache.get(key);
            if (snapshot != null) {
                InputStream in = snapshot.getInputStream(0);

                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                int w = Utils.getAppDisplayWidth(context) * 2;
                BitmapFactory.decodeStream(in, null, op);
                int bitmapWidth = op.outWidth;

                while (bitmapWidth > w) {
                    sampleSize *= 2;
                    bitmapWidth /= 2;
                }
                L.d(TAG, "decode bitmap, bitmap width=" + bitmapWidth + ", sample=" + sampleSize);
            }

        } catch (IOException e) {

        } catch (OutOfMemoryError e) {

        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }


        return sampleSize;
    }


    /**
     * Util for Ad Config. load video stream
     *
     * @param url the url of the video
     * @return the inputStream of the video
     */
    public FileInputStream loadVideo(String url) {
        return loadFile(url);
    }

    /**
     * Hands back the entry's open stream directly without closing its snapshot, so the caller must
     * close it; the cast assumes the snapshot stream is a file stream.
     */
    public FileInputStream loadFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ensureDiskCache();
        if (cache != null) {
            String key = DigestUtils.md5Hex(url);

            try {
                Snapshot snapshot = cache.get(key);
                if (snapshot != null) {
                    InputStream inputStream = snapshot.getInputStream(0);
                    if (inputStream != null) {
                        return (FileInputStream) inputStream;
                    }
                }

            } catch (IOException ignored) {

            }

        }
        return null;
    }

    /**
     * 读取缓存数据
     *
     * @param key         关键字
     * @return 数据
     */

    public static String getString(Context context, String key) {
        // Returns null when the file is missing or cannot be read.
        String result = null;
        String jsonFileName = getJsonFileName(key);
        String directory = getFileDir(context);


        try {
            result = FileUtils.getStringFromFile(directory, jsonFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取缓存JSONObject
     *
     * @param key 关键字
     * @return JSONObject
     */

    public static JSONObject get(Context context, String key) {
        return getJSONObject(context, key);

    }

    private static JSONObject getJSONObject(Context context, String key) {
        JSONObject result = null;

        try {
            String value = getString(context, key);
            // A null value from getString makes the constructor throw, which is caught, so missing
            // and malformed data both give null.
            result = new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 写入缓存
     *
     * @param key         关键字
     * @param array       数据
     */

    public static void set(Context context, String key,
                           JSONArray array) {
        set(context, key, array.toString());
    }


    /**
     * 写入缓存
     *
     * @param key         关键字
     * @param json        数据
     */

    public static void set(Context context, String key,
                           JSONObject json) {
        set(context, key, json.toString());
    }


    /**
     * 写入缓存
     *
     * @param key  key
     * @param data 数据
     */
    public static void set(Context context, String key, String data) {
        // Overwrites any earlier file for the same key; write failures are only logged.
        try {
            String jsonFileName = getJsonFileName(key);

            FileUtils.writeStringToFile(data, getFileDir(context),
                    jsonFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除缓存
     *
     * @param key 关键字
     */
    public static void delete(Context context, String key) {
        // A missing file is a no-op; the result of the deletion is not checked.
        String jsonFileName = getJsonFileName(key);
        String directory = getFileDir(context);

        if (FileUtils.isFileExists(directory, jsonFileName)) {
            File saveFile = new File(directory + File.separator + jsonFileName);
            try {
                saveFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hashing turns any key, including one with slashes, into a fixed-length file name; the same
     * key always maps to the same file.
     */
    private static String getJsonFileName(String key) {
        String md5Key = DigestUtils.md5Hex(key);
        return md5Key + JSON_SUFFIX;
    }

    /**
     * Created on demand so writers need not check for it; it is also the parent of the disk
     * cache's res folder.
     */
    public static String getFileDir(Context context) {
        File dir = getDiskCacheDir(context, CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Lives under Context.getCacheDir, which the system may clear when storage runs low.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir().getPath() + File.separator + uniqueName);
    }

}
