/*
 * Keeps the opening bytes of songs so playback can start from local data. Pieces are stored in a
 * size-capped DiskLruCache in the storage directory, and one song at a time can be preloaded over
 * the network into a temp file in that same directory. Both use the key from
 * getFirstPieceFileName, which is also the temp file's name, so getFirstPieceFromCache either
 * hands over the running preload by renaming its file or copies a cached entry into the caller's
 * file. Cache entries hold a two-digit length prefix, the song's total length as decimal text,
 * then the raw bytes. onCreate must run first, because it sets the storage, downloader and config
 * holder the other methods read; cache access is serialized on mDiskCacheLock and startPreLoad on
 * mSongRateLock.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.StreamingConfig;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultBitRateConfig;
import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.CryptoHelper;
import com.tencent.blackkey.backend.frameworks.streaming.audio.source.StreamRequestFactory;
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.StreamRequest;
import com.tencent.blackkey.core.memory.buffer.BufferPool;
import com.tencent.blackkey.common.frameworks.config.ConfigHolder;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.common.utils.FileUtils;
import com.tencent.blackkey.common.utils.HashUtils;
import com.tencent.blackkey.common.utils.IoUtils;
import com.tencent.blackkey.common.utils.PathUtils;
import com.tencent.blackkey.component.logger.L;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.media.player.PlayArgs;
import com.tencent.blackkey.media.player.error.PlayerException;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.qqmusic.download.DownloadCallback;
import com.tencent.qqmusic.download.Downloader;
import com.tencent.qqmusic.module.common.connect.RequestMsg;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as an IManager so the runtime drives onCreate and onDestroy; onLifeCycle ignores
 * every event.
 */
public class AudioFirstPieceManager implements IManager {
    public static final String TAG = "AudioFirstPieceManager";
    // 磁盘缓存上限的默认值。
    private static final int DEFAULT_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    // 缓存的最小文件大小
    private static final int MIN_FIRST_PIECE_SIZE = 100 * 1024;
    /**
     * Each cache entry has a single value slot, read and written at this index.
     */
    private static final int DISK_CACHE_INDEX = 0;

    /**
     * Null means disk caching is off: free space was at most 100 MB and the folder was empty,
     * opening threw, or clearCache is rebuilding it. The cache methods then report false or a zero
     * length.
     */
    @Nullable
    private DiskLruCache mDiskLruCache;

    // 磁盘缓存
    private final Object mDiskCacheLock = new Object();

    /**
     * Held only by startPreLoad, so two preload starts cannot interleave; the download callback
     * and getFirstPieceFromCache do not take it.
     */
    private final Object mSongRateLock = new Object();
    /**
     * Downloader task id of the running preload, or -1 when none; the stop paths treat only
     * positive ids as a running task.
     */
    private int mPreLoadIndex = -1;

    /**
     * Temp file the preload writes into; its name equals the cache key, which is how
     * getFirstPieceFromCache recognizes a request for the preloaded song.
     */
    @Nullable
    private File mCurrentPreloadFile;
    /**
     * Key from the stream request of the current preload, handed to the caller together with the
     * preloaded file.
     */
    private String mCurrentPreloadEKey;
    /**
     * Size of the whole remote file as last reported by onProgress; stays 0 until a positive total
     * arrives.
     */
    private long mPreLoadFileTotalLength;
    private long mPreLoadFileDownloadLength; // 预下载文件大小

    private RuntimeContext context;
    private FileStorage storage;
    private Downloader mDownloadService;
    /**
     * Tasks carry their id in the bundle under "index"; updates from any task other than the
     * current preload are ignored, so a cancelled download cannot overwrite the state of its
     * successor.
     */
    private final DownloadCallback mPreLoadCallback = new DownloadCallback() {
        @Override
        public boolean onProgress(Bundle w, long downLen, long totalLen) {
            int index = w.getInt("index");
            if (index == mPreLoadIndex) {
                // Only positive totals are kept, so an unknown length does not reset the recorded
                // progress.
                if (totalLen > 0) {
                    mPreLoadFileTotalLength = totalLen;
                    mPreLoadFileDownloadLength = downLen;
                }
                return true;
            } else {
                L.e(TAG, "index != mPreLoadIndex, " + index + ", " + mPreLoadIndex);
                // Returns false for a task that is no longer the current preload.
                return false;
            }
        }

        @Override
        public void onFinish(int ret, int httpCode, int errCode, Bundle w) {
            int index = w.getInt("index");
            // Clears the id only for the current task, so stopPreload will not cancel a download
            // that already finished.
            if (index == mPreLoadIndex) {
                mPreLoadIndex = -1;
            }
        }

        @Override
        public void onError(int ret, int httpCode, int errCode, Bundle bundle) {

        }
    };

    /**
     * Writes the first piece of file into the cache under key while holding mDiskCacheLock. An
     * entry already present counts as success and is left untouched; false means there is no cache
     * or the write failed.
     */
    private boolean addNewFirstPiece(File file, String key, long totalLength, long firstPieceSize) {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null) {
                L.i(TAG, "[addNewFirstPiece] disk cache is null!");
                return false;
            }
            try {
                if (mDiskLruCache.contains(key)) {
                    String msg = "first piece of this song has cached before -- " + key;
                    return true;
                }
            } catch (Exception e) {
                L.e(TAG, e);
                return false;
            }
            BufferedOutputStream outputStream = null;
            DiskLruCache.Editor editor = null;
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                // An existing snapshot is only opened and closed; otherwise a new entry is written
                // through an editor.
                if (snapshot != null) {
                    InputStream ins = snapshot.getInputStream(DISK_CACHE_INDEX);
                    ins.close();
                    snapshot.close();
                } else {
                    // edit may return null, in which case nothing is written and the method still
                    // returns true.
                    editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        outputStream = new BufferedOutputStream(editor.newOutputStream(DISK_CACHE_INDEX),
                                MIN_FIRST_PIECE_SIZE);
                        saveFirstPiece(file, outputStream, totalLength, firstPieceSize);
                        outputStream.close();
                        editor.commit();
                        // Clearing the editor after commit keeps the catch block from aborting an
                        // entry that was already committed.
                        editor = null;
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e);
                // A failed write aborts the open edit, and an error from the abort itself is only
                // logged.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Exception abortError) {
                        L.e(TAG, abortError);
                    }
                }
                return false;
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
            return true;
        }
    }

    /**
     * Builds the cache key and temp file name from the source, the hashed song id and the crypto
     * type, so one song in two crypto types gets two entries. Example: an id hashing to H with
     * crypto type 1 gives "QQMusicSource.H.1.mqcc". Other sources, a missing StreamingSong or an
     * empty id give null, which every caller treats as not cacheable.
     */
    @Nullable
    private String getFirstPieceFileName(PlayArgs playArgs) {
        StreamingSong extra = playArgs.getExtra(StreamingSong.class);
        if (extra == null) {
            L.w(TAG, "[getFirstPieceFileName] null QQMusicStreamingExtraArgs");
            return null;
        }

        int cryptoType = CryptoHelper.getCryptoType(playArgs);
        switch (playArgs.getSource()) {
            case "QQMusicSource": {
                String mid = extra.getSongId();
                if (TextUtils.isEmpty(mid)) {
                    return null;
                }
                return playArgs.getSource() + "." + HashUtils.hash(mid) + "." + cryptoType + ".mqcc";
            }
            default: {
                L.i(TAG, "[getFirstPieceFileName] unknown source: " + playArgs.getSource());
                return null;
            }
        }
    }

    @Nullable
    private String getFirstPieceTmpPath(PlayArgs playArgs) {
        // Places the preload temp file in the storage directory, the same directory the disk cache
        // is opened in.
        String preloadFileName = getFirstPieceFileName(playArgs);
        if (preloadFileName == null) {
            return null;
        }
        return PathUtils.join(storage.getPath(), preloadFileName);
    }

    /**
     * Sums file sizes under f recursively; a path that cannot be listed counts as 0.
     */
    private static long getFolderSize(File f) {
        long size = 0;
        File[] files = f.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Bytes to request when preloading: bit rate in kbps divided by 8, times the preload seconds,
     * times 1024, at least 100 KB. A zero bit rate falls back to 700 and a missing or non-positive
     * config to 30 seconds. Example: 320 kbps for 30 s gives 40 * 30 * 1024 = 1,228,800; with the
     * 700 fallback, integer division gives 87 * 30 * 1024 = 2,672,640.
     */
    private long getPreloadSize(StreamingSong extra, SongQuality quality) {
        int bpk = DefaultBitRateConfig.getBitRate(extra.getBitRate(), quality, DefaultBitRateConfig.BitRateQuality.Play, extra.getSampleRate());
        if (bpk == 0) {
            L.i(TAG, "[getPreloadSize] change bitRate to 700");
            bpk = 700; // 默认码率设置为码率700kbps
        }

        IConfigManager configManager = context.getManager(IConfigManager.class);
        StreamingConfig streamingConfig = configManager.getConfig(StreamingConfig.class, "");
        int seconds = streamingConfig == null ? 30 : streamingConfig.getPreloadSeconds();
        if (seconds <= 0) {
            seconds = 30;
        }
        return Math.max(MIN_FIRST_PIECE_SIZE, bpk / 8 * seconds * 1024);
    }

    /**
     * Free bytes on the volume holding path; both factors are widened to long before multiplying
     * so large volumes do not overflow int.
     */
    private static long getUsableSpace(File path) {
        StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    /**
     * Opens the cache only when none is open; both callers hold mDiskCacheLock. With at most 100
     * MB free the cap is the folder's current size and an empty folder disables caching. Otherwise
     * the cap is 10% of free space but not below 100 MB: 2 GB free gives about 205 MB, while 500
     * MB free gives 50 MB, raised to 100 MB.
     */
    private void initDiskCacheLogic() {
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            try {
                File diskCacheDir = new File(storage.getPath());
                // The directory is created first so StatFs and the cache have an existing path to
                // work on.
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }

                long diskCacheSize = getUsableSpace(diskCacheDir);

                if (diskCacheSize <= DEFAULT_DISK_CACHE_SIZE) {
                    diskCacheSize = getFolderSize(diskCacheDir);
                    if (diskCacheSize > 0) {
                        mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
                    } else {
                        mDiskLruCache = null;
                    }
                } else {
                    // The compound assignment truncates the scaled value back to a whole long.
                    diskCacheSize *= 0.1;

                    String msg = "diskCacheSize = " + diskCacheSize;
                    if (diskCacheSize < DEFAULT_DISK_CACHE_SIZE) {
                        diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
                    }

                    mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
                }
            } catch (Exception e) {
                // Any failure leaves the cache null, which turns caching off.
                mDiskLruCache = null;
            }
        }
    }

    /**
     * Reverses saveFirstPiece: reads the two-digit prefix, then that many bytes of decimal total
     * length, then copies every remaining byte to the output. Example: a header "07" followed by
     * "5242880" returns 5242880. An empty stream, a malformed header or an I/O error returns 0 or
     * the length already parsed; the input is closed here in every case.
     */
    private long loadFirstPiece(InputStream inputStream, BufferedOutputStream bufferedOutputStream) {
        long retVal = 0;
        try {
            byte[] lenBuffer = new byte[2];
            if (inputStream.read(lenBuffer, 0, 2) != -1) {
                String firstLen = new String(lenBuffer);
                int len = Integer.parseInt(firstLen);
                byte[] totalLengthBuffer = new byte[len];
                if (inputStream.read(totalLengthBuffer, 0, len) != -1) {
                    String totalLengthString = new String(totalLengthBuffer);
                    retVal = Long.parseLong(totalLengthString);

                    byte[] dataBuffer = BufferPool.obtain(1024);
                    int readLen;
                    while ((readLen = inputStream.read(dataBuffer)) != -1) {
                        bufferedOutputStream.write(dataBuffer, 0, readLen);
                    }
                    BufferPool.recycle(dataBuffer);
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return retVal;
    }

    /**
     * Writes the entry format read by loadFirstPiece: the total length as decimal text, preceded
     * by its digit count as two characters, then bytes from the start of file. A totalLength of 0
     * records the file's own length instead. Nothing is written when the file is missing.
     */
    private void saveFirstPiece(File file, BufferedOutputStream bufferedOutputStream,
                                long totalLength, long firstPieceSize) {
        BufferedInputStream bufferedInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                String strTotalLength;

                if (totalLength == 0) {
                    strTotalLength = Long.toString(file.length());
                } else {
                    strTotalLength = Long.toString(totalLength);
                }

                // 两位数字的长度前缀，后接总长度字符串
                int totalLenLen = strTotalLength.length();
                String firstLenStr;
                // Lengths of ten or more digits already fill two characters and shorter ones get a
                // leading zero, so 7 becomes "07"; a long has at most 19 digits, so two characters
                // always suffice.
                if (totalLenLen > 9) {
                    firstLenStr = Integer.toString(totalLenLen);
                } else {
                    firstLenStr = "0" + Integer.toString(totalLenLen);
                }
                bufferedOutputStream.write(firstLenStr.getBytes(), 0, 2);

                bufferedOutputStream.write(strTotalLength.getBytes(), 0, strTotalLength.length());

                byte[] buf = BufferPool.obtain(1024);
                int readLen;
                long totalReadLen = 0;
                // The size check runs before each write, so whole reads are copied until the count
                // reaches firstPieceSize and the last read can overshoot it. Example: if each read
                // returns 1024 bytes and firstPieceSize is 2500, three reads bring the count to
                // 3072 and the loop stops at the fourth.
                while ((readLen = bufferedInputStream.read(buf)) != -1) {
                    if (totalReadLen >= firstPieceSize) {
                        break;
                    }
                    totalReadLen += readLen;
                    bufferedOutputStream.write(buf, 0, readLen);
                }
                BufferPool.recycle(buf);
            }
        } catch (IOException e) {
            L.e(TAG, e);
            // Rethrown unchecked so addNewFirstPiece's catch aborts the edit instead of committing
            // the entry.
            throw new IllegalStateException(e);
        } finally {
            IoUtils.close(bufferedInputStream, fileInputStream);
        }
    }

    /**
     * Builds the source's stream request and queues a resumable HTTP range download into saveFile,
     * starting after the bytes already in mCurrentPreloadFile and ending at the preload size.
     * Example: 409,600 bytes seeded from the cache and a preload size of 1,228,800 give
     * "bytes=409600-1228800". A PlayerException returns without queuing anything.
     */
    private void startDownload(PlayArgs playArgs, String saveFile) {
        StreamRequest request;
        try {
            request = StreamRequestFactory.forSource(playArgs.getSource(), context.getRootContext()).create(playArgs);
        } catch (PlayerException e) {
            L.w(TAG, "[startDownload] failed!", e);
            return;
        }
        // Kept so the caller receiving the preloaded file also gets this key.
        mCurrentPreloadEKey = request.getEKey();
        RequestMsg requestMsg = new RequestMsg(request.getUrl().toString());
        StreamingSong extra = playArgs.getExtra(StreamingSong.class);
        long endRange = getPreloadSize(extra, extra.getQuality());
        requestMsg.putParam("Range", "bytes=" + mCurrentPreloadFile.length() + "-" + endRange);
        requestMsg.resumable = true;
        requestMsg.priority = 1;
        // The returned id becomes the current preload that the callbacks compare against.
        mPreLoadIndex = mDownloadService.enqueue(requestMsg, 2, saveFile, mPreLoadCallback);
    }

    /**
     * Cancels the task and forgets its id, so later callbacks from it are ignored.
     */
    private void stopDownload() {
        final int index = mPreLoadIndex;
        mDownloadService.cancel(index);
        mPreLoadIndex = -1;
    }

    /**
     * Refuses a null or missing file, one shorter than firstPieceSize, and songs with no key;
     * otherwise the result is addNewFirstPiece's.
     */
    public boolean addFirstPieceToCache(File file, PlayArgs playArgs, long totalLength, long firstPieceSize) {
        if (file == null || !file.exists() || file.length() < firstPieceSize) {
            return false;
        }
        String key = getFirstPieceFileName(playArgs);
        if (key == null) {
            L.e(TAG, "[addFirstPieceToCache] can't get first piece name!");
            return false;
        }
        L.i(TAG, "[addFirstPieceToCache]  playArgs = [" + playArgs + "]. " +
                "file = [" + file + "]." +
                " totalLength = [" + totalLength + "]. " +
                "firstPieceSize = [" + firstPieceSize + "]. " +
                "key = [" + key + "].");
        return addNewFirstPiece(file, key, totalLength, firstPieceSize);
    }

    /**
     * Empties an open cache, then reopens it from scratch so the size cap is recomputed from
     * current free space; an error while clearing is logged and the reopen still happens.
     */
    public void clearCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.clear();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
                mDiskLruCache = null;
                initDiskCacheLogic();
            }
        }
    }

    /**
     * Attempts to get the first few seconds of data before playing songs
     *
     * @param file file the first piece is written to
     * @param playArgs played song
     * @return The information about the first piece.
     */
    public FirstPieceInfo getFirstPieceFromCache(@NonNull File file, @NonNull PlayArgs playArgs) {
        String key = getFirstPieceFileName(playArgs);
        if (key == null) {
            return new FirstPieceInfo(0, null);
        }
        // The preloaded file takes precedence over the disk cache: a request for the song now
        // preloading receives its file even if the download is incomplete.
        if (mCurrentPreloadFile != null && key.equals(mCurrentPreloadFile.getName())) {
            L.i(TAG, "[getFirstPieceFromCache] return preload first piece. size: " + mPreLoadFileDownloadLength);
            // The download is cancelled before its file is handed over.
            if (mPreLoadIndex > 0) {
                stopDownload();
            }
            // Any old content at the target is removed before the preload file takes its place.
            if (file.exists()) {
                file.delete();
            }
            // When the caller passed the preload file itself no rename is needed; a failed rename
            // is only logged and the info is still returned.
            if (!mCurrentPreloadFile.equals(file)) {
                boolean result = FileUtils.rename(mCurrentPreloadFile, file);
                if (!result) {
                    L.e(TAG, "[getFirstPieceFromCache] failed to rename %s to %s!", mCurrentPreloadFile, file);
                }
            }
            // The total length comes from download progress and may still be 0; the preload state
            // is then cleared so the next request for this song falls through to the cache.
            final FirstPieceInfo info = new FirstPieceInfo(mPreLoadFileTotalLength, mCurrentPreloadEKey);
            mCurrentPreloadEKey = null;
            mCurrentPreloadFile = null;
            return info;
        }
        // Cache path: copies the entry's data bytes into file and returns the total length read
        // from the entry's header.
        long totalLength = 0;
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                InputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    try {
                        if (!mDiskLruCache.contains(key)) {
                            L.i(TAG, "first piece of this song has not cached before -- " + key);
                            return new FirstPieceInfo(0, null);
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                        return new FirstPieceInfo(0, null);
                    }
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                        if (inputStream != null) {
                            try {
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                // FileOutputStream truncates the file, so earlier content is
                                // replaced rather than appended to.
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                outputStream = new BufferedOutputStream(fileOutputStream, MIN_FIRST_PIECE_SIZE);
                            } catch (IOException e) {
                                L.e(TAG, e);
                                outputStream = null;
                            }
                            // If the output cannot be opened, the returned length stays 0.
                            if (outputStream != null) {
                                totalLength = loadFirstPiece(inputStream, outputStream);
                            }
                        }
                        snapshot.close();
                    }
                } catch (IOException e) {
                    L.e(TAG, e);
                } finally {
                    IoUtils.close(outputStream, inputStream);
                }
            }
        }

        L.i(TAG, "[getFirstPieceFromCache] got first piece from cache. total length: " + totalLength);
        // The key is null for cache hits; only a handed-over preload carries one.
        return new FirstPieceInfo(totalLength, null);
    }

    /**
     * Estimates the piece size in bytes: rate in kbps / 8 * bpk * 1024, plus 10 KB per whole
     * minute of duration (5 KB when the rate is 48 or below), at least 100 KB. Rates of 700 and up
     * get 200 added and 0 becomes 700. Example: 320 kbps, bpk 10 and a 4-minute song give 40 * 10
     * * 1024 + 4 * 10 * 1024 = 450,560 bytes.
     */
    public long getFirstPieceSize(int bpk, PlayArgs playArgs) {
        StreamingSong extra = playArgs.getExtra(StreamingSong.class);
        int bitRate = DefaultBitRateConfig.getBitRate(extra.getBitRate(), extra.getQuality(), DefaultBitRateConfig.BitRateQuality.Play, extra.getSampleRate());
        if (bitRate >= 700) {
            bitRate += 200;
        } else if (bitRate == 0) {
            bitRate = 700; // 默认码率设置为码率700kbps
        }
        // Whole minutes, truncated: a 3 min 59 s song counts as 3.
        long duration = extra.getDurationMs() / 1000 / 60;
        long size;
        if (bitRate > 48) {
            size = bitRate / 8 * bpk * 1024 + duration * 10 * 1024;
        } else {
            size = bitRate / 8 * bpk * 1024 + duration * 5 * 1024;
        }

        return Math.max(MIN_FIRST_PIECE_SIZE, size);
    }

    /**
     * Public form of initDiskCacheLogic that takes the cache lock.
     */
    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            initDiskCacheLogic();
        }
    }

    @Override
    public void onCreate(@NotNull RuntimeContext context) {
        // Order matters: storage must exist before initDiskCache reads its path, and the
        // StreamingConfig holder is registered here so getPreloadSize can look up preload seconds.
        this.context = context;

        storage = context.getConfig(AudioStreamer.class, null).createStorage(context);
        mDownloadService = context.getManager(DownloadService.class).getDownloader();
        context.getManager(IConfigManager.class).registerHolder(StreamingConfig.class, "", new ConfigHolder<>("audioStreaming"));
        initDiskCache();
    }

    @Override
    public void onLifeCycle(@NotNull LifecycleEvent event) {
    }

    @Override
    public void onDestroy(@NotNull RuntimeContext runtimeContext) {
        // Only the config holder is released; the disk cache and any running preload are not
        // touched.
        runtimeContext.getManager(IConfigManager.class).unregisterHolder(StreamingConfig.class, "");
    }

    /**
     * Deletes the song's cache entry; false for null args, no key, no cache, an entry the cache
     * did not remove, or any error, which is logged.
     */
    public boolean removeFirstPieceFromCache(PlayArgs playArgs) {
        if (playArgs == null) {
            return false;
        }
        boolean result = false;
        try {
            String key = getFirstPieceFileName(playArgs);
            if (key == null) {
                L.e(TAG, "[removeFirstPieceFromCache] can't get first piece name");
                return false;
            }
            if (mDiskLruCache != null) {
                synchronized (mDiskCacheLock) {
                    result = mDiskLruCache.remove(key);
                }
            }
        } catch (Throwable ex) {
            L.e(TAG, ex);
        }
        L.i(TAG, "removeFirstPieceFromCache remove " + playArgs + ",result = " + result);
        return result;
    }

    /**
     * Makes playArgs the single song being preloaded: repeating the current one does nothing,
     * otherwise the running download is cancelled, its temp file deleted, and a fresh empty file
     * seeded from the disk cache before the network download fills in the rest.
     */
    public void startPreLoad(@NonNull PlayArgs playArgs) {
        synchronized (mSongRateLock) {
            String savePath = getFirstPieceTmpPath(playArgs);
            if (savePath == null) {
                L.e(TAG, "[startPreLoad] can't get preload file save path!");
                return;
            }
            if (mCurrentPreloadFile != null && mCurrentPreloadFile.getAbsolutePath().equals(savePath)) {
                L.i(TAG, "[startPreLoad] same preload file. skip this.");
                return;
            }
            // stop current download
            if (mPreLoadIndex > 0) {
                L.i(TAG, "[startPreLoad] cancel current preload :" + mCurrentPreloadFile);
                stopDownload();
            } else {
                L.i(TAG, "[startPreLoad] start preload. song: " + playArgs);
            }

            // The old temp file is removed so an abandoned preload does not stay on disk.
            if (mCurrentPreloadFile != null) {
                if (mCurrentPreloadFile.exists()) {
                    mCurrentPreloadFile.delete();
                    mCurrentPreloadFile = null;
                }
            }
            mCurrentPreloadFile = new File(savePath);
            // Leftover bytes would shift the start of the Range request, so the file is always
            // recreated empty.
            if (mCurrentPreloadFile.exists()) {
                mCurrentPreloadFile.delete();
            }

            try {
                mCurrentPreloadFile.createNewFile();
            } catch (IOException e) {
                L.e(TAG, e, "[startPreLoad] failed to create preload file: " + mCurrentPreloadFile.getAbsolutePath());
            }

            // Progress and key from the previous song are reset before anything new arrives.
            mCurrentPreloadEKey = null;
            mPreLoadFileTotalLength = 0;
            mPreLoadFileDownloadLength = 0;
            File preloadFile = mCurrentPreloadFile;
            // Cleared during the cache copy because the temp file's name equals the key; otherwise
            // getFirstPieceFromCache would take the handover branch, cancel the download and clear
            // the preload state instead of copying from the cache.
            mCurrentPreloadFile = null;
            // The returned total length is dropped; the file's new length is what startDownload
            // uses as the range start.
            getFirstPieceFromCache(preloadFile, playArgs);
            // Must be restored before startDownload, which reads its length for the Range header.
            mCurrentPreloadFile = preloadFile;

            startDownload(playArgs, savePath);
            L.i(TAG, "[startPreLoad] started. save path: " + savePath);
        }
    }

    /**
     * Cancels the running preload but keeps its file and key, so getFirstPieceFromCache can still
     * hand over what was downloaded.
     */
    public void stopPreload() {
        if (mPreLoadIndex > 0) {
            stopDownload();
        }
    }
}
