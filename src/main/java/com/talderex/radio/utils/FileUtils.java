/*
 * Collects static helpers for the app's on-disk storage: a key/value string cache, a lyric cache
 * reached through the application object, file deletion, free-space and directory-size checks, and
 * the choice between external and internal app directories. Each save/get pair writes a model as
 * JSON under a fixed cache key, and the matching getter reads that key back and parses it with the
 * app's shared Gson. Getters return null, or 0 for counts, when nothing is stored. calCacheSize
 * adds up the lyric, image and network cache sizes, clearCache empties those caches, and
 * getCacheSize turns a byte count into a KB or MB string.
 */
package com.talderex.radio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ChannelList;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammesAndAlbums;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import priberix.codec.DigestUtils;
import priberix.io.FileCache;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final int APP_VERSION = 201406;
    private static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING,
            Locale.getDefault());

    // 文件存储大小 单位 字节
    public static final long KB_SIZE = 1024;
    /**
     * 1024 × 1024 = 1,048,576 bytes.
     */
    public static final long MB_SIZE = 1024 * KB_SIZE;
    /**
     * 2 × 1,048,576 = 2,097,152 bytes.
     */
    public static final long LYRIC_CACHE_MAX_SIZE = 2 * MB_SIZE;
    public static final String LYRIC_DIR = "lyric";
    public static float CACHE_SIZE = 0;

    /**
     * Returns null when context is null; otherwise returns whatever FileCache holds for the key.
     */
    public static String getStringFromFileCache(Context context, String key) {
        String value = null;
        if (context != null) {
            value = FileCache.getString(context, key);
        }

        return value;
    }

    /**
     * With a null context the write is silently dropped. Every caller in this class passes a
     * maxAge of 0.
     */
    public static void saveStringToFileCache(Context context, String key, String value,
                                             long maxAge) {
        if (context != null) {
            FileCache.set(context, key, value, maxAge);
        }
    }

    /**
     * Deletes the file whose path is FileCache's directory plus the name it derives from the key,
     * then also calls FileCache.delete for the same key. A null context does nothing.
     */
    public static void deleteFromFileCache(Context context, String key) {
        if (context != null) {
            String name = FileCache.getFileDir(context) + File.separator + FileCache.getFileName(
                    key);
            File file = new File(name);
            if (file.exists()) {
                file.delete();
            }
            FileCache.delete(context, key);
        }

    }

    /**
     * 根据路径删除指定的文件
     *
     * @param filePath 要删除的文件路径
     * @return 是否删除成功，路径不是已存在的文件时返回 false
     */
    public static boolean deleteFile(String filePath) {

        // Directories fail the isFile test and return false. A null filePath throws
        // NullPointerException in the File constructor.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * 判断是否有 Sdcard
     */
    public static boolean noSdcard() {
        // True for every storage state other than MEDIA_MOUNTED, including a read-only mount.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 判断目标路径的可用空间是否大于 limit 字节
     */
    public static boolean hasFreeSpace(String path, long limit) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // The comparison is strict, so free space exactly equal to limit returns false.
        return getFreeSpace(path) > limit;
    }

    public static long getFreeSpace(String path) {
        if (path == null) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        long blockSize, availableBlocks;

        // On API 18 and above the long getters are used. Below that the int results are widened
        // into the long locals before multiplying, so 4096-byte blocks × 1,000,000 blocks =
        // 4,096,000,000 bytes still fits.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    /**
     * The extension separator character.
     */
    private static final char EXTENSION_SEPARATOR = '.';

    /**
     * The Unix separator character.
     */
    private static final String FOLDER_SEPARATOR = "/";

    /**
     * 返回路径中文件的扩展名
     *
     * @param path the file path
     * @return the file extension without the separator, or null if there is none
     */
    public static String getFilenameExtension(final String path) {
        if (path == null) {
            return null;
        }
        // The separator must come after the last '/'. For "/a/b.txt" the result is "txt". For
        // "/a.b/c", '.' is at index 2 and '/' at index 4, so the result is null. For "file." the
        // result is the empty string.
        int sepIndex = path.lastIndexOf(EXTENSION_SEPARATOR);
        return (sepIndex != -1 && path.lastIndexOf(FOLDER_SEPARATOR) <= sepIndex) ?
                path.substring(sepIndex + 1) : null;
    }

    /**
     * 删除一个文件夹下面的所有文件，但是不删除这个文件夹
     *
     * @param dir 要清空的文件夹
     */
    public static void clearDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            // list() returns null on an I/O error, which ends the call quietly.
            String[] children = dir.list();
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                // Only direct children are deleted, and failures are ignored, so a non-empty
                // subdirectory fails File.delete and stays in place.
                file.delete();
            }
        }
    }

    /**
     * The cache key is the 32-character MD5 hex of id, so ids of any length map to fixed-size
     * keys; saveLyric must hash the same way for lookups to hit.
     */
    public static String getLyric(String id) {
        return FMApp.getFMApp()
                .getLyricCache()
                .get(DigestUtils.md5Hex(id));
    }

    /**
     * Returns the lyric cache's own put result.
     */
    public static boolean saveLyric(String id, String txt) {
        return FMApp.getFMApp()
                .getLyricCache()
                .put(DigestUtils.md5Hex(id), txt);
    }

    public static long getLyricSize() {
        return FMApp.getFMApp()
                .getLyricCache()
                .getSize();
    }

    public static void cleanLyricSize() {
        FMApp.getFMApp()
                .getLyricCache()
                .clean();
    }

    /**
     * Reads the key that saveChannels writes. A null or empty value returns null, and malformed
     * JSON makes Gson throw JsonSyntaxException.
     */
    public static Channels getChannelsFromFile(Context context) {
        String json = FileUtils.getStringFromFileCache(context, "discover_hz");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            return gson.fromJson(json, Channels.class);
        }
        return null;
    }

    public static void saveChannels(Context context, Channels channels) {
        // Writes channels.jsonString() rather than Gson output, while the reader parses with Gson,
        // so the two formats have to agree.
        FileUtils.saveStringToFileCache(context, "discover_hz",
                channels.jsonString(), 0);
    }

    /**
     * Same pattern as getChannelsFromFile, using the key "hz_fav" that saveFavChannels writes.
     */
    public static ChannelList getFavChannelsFromFile(Context context) {
        String json = FileUtils.getStringFromFileCache(context,
                "hz_fav");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            return gson.fromJson(json, ChannelList.class);
        }
        return null;
    }

    public static void saveFavChannels(Context context, ChannelList favChannels) {
        FileUtils.saveStringToFileCache(context, "hz_fav",
                favChannels.jsonString(), 0);
    }

    public static SimpleProgrammesAndAlbums getProgrammeFromFile(Context context) {
        String json = FileUtils.getStringFromFileCache(context,
                "discover_programme_new");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            return gson.fromJson(json, SimpleProgrammesAndAlbums.class);
        }
        return null;
    }

    public static void saveProgramme(Context context, SimpleProgrammesAndAlbums data) {
        FileUtils.saveStringToFileCache(context, "discover_programme_new",
                FMApp.getFMApp()
                        .getGson()
                        .toJson(data), 0);
    }

    public static List<SimpleProgramme> getFavProgrammeFromFile(Context context) {
        String json = FileUtils.getStringFromFileCache(context,
                "programme_fav");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            // The TypeToken keeps the element type, which erasure would otherwise lose; without it
            // Gson would build a list of generic maps instead of SimpleProgramme objects.
            Type type = new TypeToken<List<SimpleProgramme>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static void saveFavProgramme(Context context, List<SimpleProgramme> data) {
        FileUtils.saveStringToFileCache(context, "programme_fav",
                FMApp.getFMApp()
                        .getGson()
                        .toJson(data), 0);
    }

    /**
     * The count is stored as a decimal string, so "12" gives 12. A missing value gives 0, and a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public static int getFavProgrammeCountFromFile(Context context) {
        String count = FileUtils.getStringFromFileCache(context,
                "programme_fav_count");
        if (!TextUtils.isEmpty(count)) {
            return Integer.parseInt(count);
        }

        return 0;
    }

    public static void saveFavProgrammeCount(Context context, int count) {
        // The count lives under its own key, apart from the "programme_fav" list, so the two
        // disagree if only one of them is saved.
        FileUtils.saveStringToFileCache(context,
                "programme_fav_count",
                String.valueOf(count), 0);
    }

    public static List<AlbumItem> getFavAlbumFromFile(Context context) {
        String json = FileUtils.getStringFromFileCache(context,
                "album_fav");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            // Same TypeToken reasoning as for the favourite programmes, here for AlbumItem
            // elements.
            Type type = new TypeToken<List<AlbumItem>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static void saveFavAlbum(Context context, List<AlbumItem> data) {
        FileUtils.saveStringToFileCache(context, "album_fav",
                FMApp.getFMApp()
                        .getGson()
                        .toJson(data), 0);
    }

    public static List<ProgrammeCreations.ProgrammeCreation> getMakeProgrammeFromFile(
            Context context) {
        String json = FileUtils.getStringFromFileCache(context,
                "programme_make");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = FMApp.getFMApp()
                    .getGson();
            // Same TypeToken reasoning, for ProgrammeCreation elements.
            Type type = new TypeToken<List<ProgrammeCreations.ProgrammeCreation>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static int getMakeProgrammeCountFromFile(Context context) {
        String count = FileUtils.getStringFromFileCache(context,
                "programme_make_count");
        if (!TextUtils.isEmpty(count)) {
            return Integer.parseInt(count);
        }
        return 0;
    }

    public static void saveMakeProgramme(Context context, List<ProgrammeCreations.ProgrammeCreation> data) {
        FileUtils.saveStringToFileCache(context, "programme_make",
                FMApp.getFMApp()
                        .getGson()
                        .toJson(data), 0);
    }

    public static void saveMakeProgrammeCount(Context context, int count) {
        // Stored separately from "programme_make", like the favourite count.
        FileUtils.saveStringToFileCache(context,
                "programme_make_count",
                String.valueOf(count), 0);
    }

    /**
     * Adds three sizes in bytes. For example, 1 MB of lyrics, 3 MB of images and 512 KB of network
     * cache give 4,718,592 bytes, which getCacheSize would format as 4.5 MB.
     */
    public static long calCacheSize(Context context) {
        long lyricSize = FMApp.getFMApp()
                .getLyricCache()
                .getSize();
        long imageSize = dirSize(StorageUtils.getIndividualCacheDirectory(context));
        long netCacheSize = dirSize(new File(FileCache.getFileDir(context)));
        return imageSize + netCacheSize + lyricSize;
    }

    /**
     * Clears the lyric cache, then the preference and file cache, then the image loader's disc
     * cache, and finally the media loader's cache when it supports clearing.
     */
    public static void clearCache(Context context) {
        FMApp.getFMApp()
                .getLyricCache()
                .clean();
        FileUtils.clearPriberixCache(context, OfflineUtils.getCacheDirPath(context));
        //图片缓存

        ImageLoader.getInstance()
                .getDiscCache()
                .clear();

        IBoxingMediaLoader loader = BoxingMediaLoader.getInstance().getLoader();
        // Only a loader that implements IBoxingCacheLoader is cleared; any other loader is left as
        // it is.
        if(loader instanceof IBoxingCacheLoader){
            IBoxingCacheLoader cacheLoader= (IBoxingCacheLoader) loader;
            cacheLoader.clear();
        }

    }

    public static void clearPriberixCache(Context context, String cachePath) {
        // Wipes the "cache" SharedPreferences file (mode 0 is MODE_PRIVATE). commit writes
        // synchronously, so the calling thread waits for the disk write.
        context.getSharedPreferences("cache", 0)
                .edit()
                .clear()
                .commit();
        // A null cachePath skips the file step, but the preferences have already been cleared.
        if (cachePath != null) {
            File file = new File(cachePath + File.separator + "fileCaches");
            FileUtils.clearDir(file);
        }
    }

    public static String getCacheSize(Context context, float size) {
        // Picks the unit by a 1 MB threshold. For example, 512,000 bytes gives 500.0 to the KB
        // string, and 5,242,880 bytes gives 5.0 to the MB string.
        if (size < MB_SIZE) {
            return context.getString(R.string.cache_size_kb, size / FileUtils.KB_SIZE);
        } else {
            return context.getString(R.string.cache_size_mb, size / FileUtils.MB_SIZE);
        }
    }

    /**
     * 返回路径下的文件总大小
     *
     * @param file 要统计的目录
     * @return 目录下所有文件的总字节数
     */
    private static long dirSize(File file) {
        long size = 0;
        // An explicit stack replaces recursion, so deep folder trees do not grow the call stack.
        // The raw Stack needs the File cast when popping.
        Stack stack = new Stack();
        stack.clear();
        stack.push(file);
        while (!stack.isEmpty()) { //循环,直到stack为空时,结束循环
            File temp = (File) stack.pop(); //将stack中的元素弹出,放入temp中
            if (temp.exists()) {
                File[] files = temp.listFiles();
                for (File f : files) {
                    // Subdirectories are queued for a later pass, and only regular files add their
                    // length to the total.
                    if (f.isDirectory()) {
                        stack.push(f);
                    } else {
                        size += f.length(); //如果是文件,求出文件大小
                    }
                }
            }
        }
        return size;
    }

    public static String getCachePath(Context context) {
        if (context == null) {
            return null;
        }
        // Uses the external cache directory when external storage is mounted, and falls back to
        // the internal one otherwise.
        return isExternalStorageWriteable() ? context.getExternalCacheDir()
                .getPath() : context.getCacheDir()
                .getPath();
    }

    public static String getMusicPath(Context context) {
        if (context == null) {
            return null;
        }
        return isExternalStorageWriteable() ? context.getExternalFilesDir(null)
                .getPath() : context.getFilesDir()
                .getPath();
    }

    public static String getExternalCachePath(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike getCachePath, this returns null instead of falling back when external storage is
        // not mounted.
        return isExternalStorageWriteable() ? context.getExternalCacheDir()
                .getPath() : null;
    }

    public static String getInternalCachePath(Context context) {
        if (context == null) {
            return null;
        }
        return context.getCacheDir()
                .getPath();
    }

    public static String getExternalFilePath(Context context) {
        if (context == null) {
            return null;
        }
        // Returns null when external storage is not mounted, with no fallback to the internal
        // files directory.
        return isExternalStorageWriteable() ? context.getExternalFilesDir(null)
                .getPath() : null;
    }

    public static String getInternalFilePath(Context context) {
        if (context == null) {
            return null;
        }
        return context.getFilesDir()
                .getPath();
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        // The same test as !noSdcard(). A read-only mount counts as not writeable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    public static String getRealFilePath(Uri uri) {
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = FMApp.getFMApp()
                    .getContentResolver()
                    .query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                // Only the first row is read. An empty cursor or a missing column leaves data
                // null, and the cursor is closed in either case.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
