/*
 * Keeps played songs' buffer files in a cache directory, with a size limit and a
 * most-recently-used order, and saves the list in SharedPreferences as "id:path" entries joined by
 * "@;". On create it reads the limit and the list, then matches the list against the directory and
 * registers a receiver that collects restricted song ids. handleBufferFile decides whether a
 * finished buffer file is worth keeping and checks its MD5. It then moves the file, encrypting it
 * when needed, to the path from getCacheSongPath. replace puts the entry at the tail and
 * purgeCacheFiles trims from the head. The caches list is guarded by lock, files in lockedPathList
 * are spared from deletion, and pending MD5 checks are tracked per cache path.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager;
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer;
import com.tencent.blackkey.backend.frameworks.streaming.audio.IPlayMediaLocalPathRepo;
import com.tencent.blackkey.backend.frameworks.streaming.audio.PlayerType;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId;
import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.CryptoUtils;
import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.EncryptUtils;
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.MediaDecodeErrorManager;
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.StreamRequest;
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyInfo;
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyStore;
import com.tencent.blackkey.backend.frameworks.streaming.audio.verify.Md5Checker;
import com.tencent.blackkey.common.frameworks.moduler.Export;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.common.utils.FileUtils;
import com.tencent.blackkey.common.utils.PathUtils;
import com.tencent.blackkey.core.action.keys.ActionKeys;
import com.tencent.blackkey.component.logger.L;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.media.player.CryptoMethods;
import com.tencent.blackkey.media.player.PlayArgs;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusic.common.util.hash.Md5Utils;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import io.reactivex.disposables.Disposable;
import org.apache.commons.io.FilenameUtils;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import dordara.paradox.data.store.model.LocalFileInfo;

@Export
public class CacheSongManager implements IManager {

    /**
     * The order of SongQuality.values() decides which quality getHighestCacheBitRate reports first
     * when several checks match.
     */
    private static final List<SongQuality> allBitRate = Arrays.asList(SongQuality.values());

    private static final String TAG = "CacheSongManager";

    /**
     * The preferences file and its keys: DATAS holds the saved list, and SEPARATOR is two
     * characters long, which readDatas relies on when it skips pos + 2.
     */
    private static final String PreferencesName = "lastplaysong";
    private static final String SP_KEY_CACHE_LIMIT = "SP_KEY_CACHE_LIMIT";
    private static final String SP_KEY_CACHE_LIMIT_SET_BY_USER = "SP_KEY_CACHE_LIMIT_SET_BY_USER";
    private static final String DATAS = "lastplaysongdatas";
    private static final String SEPARATOR = "@;";

    /**
     * Intent extra under which the restricted-song broadcast carries a parcelable ArrayList of
     * PlayerSongId.
     */
    private static final String KEY_SONGKEY_LIST = "KEY_SONGKEY_LIST";

    /**
     * Tells the manager of songs that must not be cached: their PlayerSongIds in KEY_SONGKEY_LIST.
     */
    public static final String ACTION_RESTRICTED_SONG_ADDED = ActionKeys.buildAction("ACTION_RESTRICTED_SONG_ADDED");

    /**
     * Set in onCreate; used to look up other managers and the device uuid, so no method here works
     * before onCreate.
     */
    private RuntimeContext rtx;

    /**
     * Cache directory storage taken from the AudioStreamer config; every cache path is built under
     * its dir path.
     */
    private FileStorage storage;

    /**
     * Guards caches and the write of its saved form; writeDatas takes it again itself, so callers
     * may run it inside or outside their own block.
     */
    @NonNull
    private final Object
            lock = new Object();
    /**
     * Paths in use that purgeCacheFiles and clear must not delete; it is guarded by its own
     * monitor, apart from lock.
     */
    @NonNull
    private final Set<String> lockedPathList = new HashSet<>();

    /**
     * Equality and hash use the path alone, so an entry with the same path but another id counts
     * as a duplicate in caches.contains and remove.
     */
    private class CacheSongInfo {
        String path;
        long id;

        CacheSongInfo(long id, String path) {
            this.id = id;
            this.path = path;
        }

        String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CacheSongInfo && TextUtils.equals(path, ((CacheSongInfo) o).path);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }

        @Override
        public String toString() {
            // This is the saved form, for example id 42 and path "/c/abc.0" give "42:/c/abc.0",
            // which getCacheSongInfo splits again at the first colon.
            return Long.toString(id) + ":" + this.path;
        }
    }

    private SharedPreferences mPreferences;

    /**
     * Ordered oldest first: replace appends the newest entry at the tail and purgeCacheFiles
     * removes from index 0.
     */
    private ArrayList<CacheSongInfo> caches = new ArrayList<>();

    /**
     * Highest number of cached entries, never below 0; at 0 tryMoveToCache moves nothing, so
     * buffers are dropped.
     */
    private int
            mCacheSongNum;
    /**
     * Wrapped with Collections.synchronizedSet because the broadcast receiver adds to it while
     * playback code reads it.
     */
    private Set<PlayerSongId> restrictedSongList;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Pending MD5 checks keyed by cache path; an entry is removed in doFinally when its task ends
     * or is disposed.
     */
    private final Map<String, Disposable> cacheSavingDisposables = new HashMap<>();

    /**
     * Matches the disk and the list both ways: it deletes files in the directory that no entry
     * names, then drops entries whose path was not found among the remaining files. For example,
     * with files a and b and entries b and c, it deletes a and drops c.
     */
    private void adjustCacheFiles() {
        synchronized (lock) {
            List<String> cachePathList = new ArrayList<>();
            File cacheDir = new File(storage.getDirPath());
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                // With no readable files it returns at once and changes nothing.
                if (files == null || files.length == 0) {
                    return;
                }
                boolean valid;
                for (File file : files) {
                    if (file != null && file.exists()) {
                        String cachePath = file.getPath();
                        if (!TextUtils.isEmpty(cachePath)) {
                            valid = false;
                            // The loop does not stop at the first match, but valid only ever turns
                            // true, so the result is the same.
                            for (CacheSongInfo ci : caches) {
                                if (cachePath.equals(ci.getPath())) {
                                    valid = true;
                                }
                            }
                            if (!valid) {
                                file.delete();
                            } else {
                                cachePathList.add(cachePath);
                            }
                        }
                    }
                }
                // After remove(i) the next entry shifts into slot i, so i-- makes the loop check
                // that slot again.
                for (int i = 0; i >= 0 && i < caches.size(); i++) {
                    if (!cachePathList.contains(caches.get(i).getPath())) {
                        caches.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Splits at the first colon only, so a path may itself hold colons. Text with no colon gives
     * null, and a non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    private CacheSongInfo getCacheSongInfo(String cacheInfo) {
        int index = cacheInfo.indexOf(":");
        if (index == -1) {
            return null;
        }
        long id = Long.parseLong(cacheInfo.substring(0, index));
        String path = cacheInfo.substring(index + 1);
        return new CacheSongInfo(
                id,
                path
        );
    }

    /**
     * Returns "" when nothing was saved, and readDatas then adds no entries.
     */
    @NonNull
    private String getDatas() {
        return mPreferences.getString(DATAS, "");
    }

    @NonNull
    private String getDeviceUuid() {
        // The uuid bytes are the key for crypto method 1, and its hashCode goes into that method's
        // file names.
        return rtx.getManager(DeviceInfoManager.class).getUuid();
    }

    private boolean isFileLocked(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        synchronized (lockedPathList) {
            return lockedPathList.contains(path);
        }
    }

    /**
     * Deletes any file already at toPath before writing. Methods 0, 2, 3 and 4 are a plain move.
     * Method 1 first encrypts into toPath + ".tmp" with the device uuid and then moves the result
     * into place. An unknown method is logged and returns false.
     */
    private boolean moveFileTo(@NonNull File fromFile, @NonNull String toPath, @CryptoMethods int cryptoMethod) {
        if (TextUtils.isEmpty(toPath)) {
            throw new IllegalArgumentException("destPath is empty!");
        }
        if (!fromFile.exists()) {
            return false;
        }
        File cacheFile = new File(toPath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        switch (cryptoMethod) {
            case 0:
            case 2:
            case 3:
            case 4:
                return FileUtils.move(fromFile, cacheFile);
            case 1:
                try {
                    String tmpCacheFilePath = toPath + ".tmp";
                    if (!EncryptUtils.encryptFile(fromFile.getPath(), tmpCacheFilePath, getDeviceUuid().getBytes())) {
                        // Removes the partial temp file so a failed encryption leaves nothing
                        // behind.
                        new File(tmpCacheFilePath).delete();
                        return false;
                    } else {
                        return FileUtils.move(new File(tmpCacheFilePath), new File(toPath));
                    }
                } catch (IOException e) {
                    L.e(TAG, e, "[moveFileTo] failed to encryptFile!");
                    return false;
                }
            default:
                L.e(TAG, "[moveFileTo] unknown cryptoMethod: " + cryptoMethod);
                break;
        }

        return false;
    }

    private void onRestrictedSongAdded(@NonNull List<PlayerSongId> list) {
        L.i(TAG, "[onRestrictedSongAdded] keys: " + list);
        restrictedSongList.addAll(list);
    }

    /**
     * Removes size minus limit entries from the head, the least recently used first. For example,
     * 12 entries with a limit of 10 drop the first two. An entry is removed even when its file is
     * locked; only the deletion of that file is skipped.
     */
    private void purgeCacheFiles() {
        if (caches.size() <= mCacheSongNum) {
            return;
        }
        for (int index = caches.size() - mCacheSongNum; index > 0; index--) {
            CacheSongInfo cacheSongInfo = caches.remove(0);
            if (cacheSongInfo != null && !isFileLocked(cacheSongInfo.getPath())) {
                File file = new File(cacheSongInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Appends, not replaces, the parsed entries. For example, "1:/a@;2:/b@;" gives entries 1 and
     * 2, and the empty text after the last separator is skipped.
     */
    private void readDatas() {
        synchronized (lock) {
            String dataString = getDatas();
            int pos = dataString.indexOf(SEPARATOR);
            while (pos != -1) {
                String entry = dataString.substring(0, pos);
                if (entry.length() > 0) {
                    caches.add(getCacheSongInfo(entry));
                }
                dataString = dataString.substring(pos + 2);
                pos = dataString.indexOf(SEPARATOR);
            }
            if (dataString.length() > 0) {
                caches.add(getCacheSongInfo(dataString));
            }
        }
    }

    /**
     * Drops every entry whose path equals fromPath, then saves the list; a null path still saves
     * without changes.
     */
    private void removePath(final String fromPath) {
        synchronized (lock) {
            if (fromPath != null) {
                CollectionsKt.removeAll(this.caches, new Function1<CacheSongInfo, Boolean>() {
                    @Override
                    public Boolean invoke(CacheSongInfo cacheSongInfo) {
                        return fromPath.equals(cacheSongInfo.getPath());
                    }
                });
            }
        }
        writeDatas();
    }

    /**
     * Removing the equal entry and appending it again moves that path to the most recent end. Only
     * then does the purge run, so the new entry is never the one trimmed.
     */
    private void replace(CacheSongInfo cacheSongInfo) {
        adjustCacheSongNum();
        synchronized (lock) {
            if (cacheSongInfo != null) {
                if (caches.contains(cacheSongInfo)) {
                    caches.remove(cacheSongInfo);
                }
                caches.add(cacheSongInfo);
                purgeCacheFiles();
            }
        }
        writeDatas();
    }

    /**
     * apply() writes in the background; the in-memory preferences show the new value at once.
     */
    private void setDatas(@NonNull String datas) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(DATAS, datas);
        editor.apply();
    }

    /**
     * Runs only when the limit is above 0 and the move succeeds. For key-encrypted songs it then
     * stores the stream's decode key for this path in FileKeyStore. The entry is recorded with the
     * song id from playerArgs. On any failure the buffer file is deleted.
     */
    private void tryMoveToCache(@NonNull File bufferFile, String path, StreamingSong song, @NonNull PlayArgs playerArgs, PlayerSongId playerSongId) {
        boolean cacheMoved = mCacheSongNum > 0 && moveFileTo(bufferFile, path, getEncryptMethodForOnlineCache(song));
        if (cacheMoved) {
            // record the decode key for the saved cache file
            if (StreamingSong.isKeyEncrypted(song) && song.getStreamRequest() != null) {
                String decodeKey = song.getStreamRequest().getDecodeKey();
                if (!TextUtils.isEmpty(decodeKey)) {
                    FileKeyStore.put(
                            playerSongId,
                            path,
                            FileKeyInfo.TYPE_CACHE_SONG,
                            decodeKey
                    );
                }
            }
            replace(new CacheSongInfo(playerArgs.getSongId(), path));
            L.i(TAG, "[handleBufferFile] buffer file saved. path: %s, bitrate: %s, songId: %s", path, song.getQuality(), playerSongId);
        } else {
            L.e(TAG, "[handleBufferFile] failed to move bufferFile from %s to %s! This bufferFile will be deleted! buffer bitrate: $d, songId: %s", bufferFile.getAbsolutePath(), path, song.getQuality(), playerSongId);
            bufferFile.delete();
        }
    }

    /**
     * Each non-null entry is followed by SEPARATOR, so the text ends with "@;", and an empty list
     * saves "".
     */
    private void writeDatas() {
        synchronized (lock) {
            StringBuilder dataString = new StringBuilder("");
            for (int i = 0; i < caches.size(); i++) {
                CacheSongInfo cacheSongInfo = caches.get(i);
                if (cacheSongInfo != null) {
                    dataString.append(cacheSongInfo.toString());
                    dataString.append(SEPARATOR);
                }
            }
            setDatas(dataString.toString());
        }
    }

    /**
     * Order matters here: storage and preferences must exist before readDatas. readDatas must run
     * before adjustCacheFiles, because adjustCacheFiles deletes every file the list does not name.
     */
    @Override
    public void onCreate(@NotNull RuntimeContext rtx) {
        this.rtx = rtx;

        AudioStreamer config = rtx.getConfig(AudioStreamer.class, null);
        this.storage = config.getCacheStorage(rtx);

        mPreferences = rtx.getRootContext().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        restrictedSongList = Collections.synchronizedSet(new HashSet<>());
        int defaultCacheNum = config.getDefaultCacheSongNum(rtx);
        // A negative saved limit is clamped to 0, which turns caching off.
        mCacheSongNum = mPreferences.getInt(CacheSongManager.SP_KEY_CACHE_LIMIT, defaultCacheNum);
        if (mCacheSongNum < 0) {
            mCacheSongNum = 0;
        }
        readDatas();
        adjustCacheFiles();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                ArrayList<PlayerSongId> keys;
                try {
                    // A malformed extra is logged and the broadcast is ignored, so a bad intent
                    // cannot throw out of onReceive.
                    keys = intent.getParcelableArrayListExtra(KEY_SONGKEY_LIST);
                } catch (Throwable ex) {
                    L.e(TAG, "[onReceive] failed to parse keys from intent!", ex);
                    return;
                }

                if (keys == null) {
                    return;
                }
                onRestrictedSongAdded(keys);
            }
        };
        rtx.getRootContext().registerReceiver(broadcastReceiver, new IntentFilter(ACTION_RESTRICTED_SONG_ADDED));
    }

    @Override
    public void onDestroy(@NotNull RuntimeContext rtx) {
        // Pairs with the registerReceiver call in onCreate.
        rtx.getRootContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onLifeCycle(@NotNull LifecycleEvent event) {

    }

    /**
     * Empties the list and deletes every unlocked file in the directory; locked files stay on disk
     * but are no longer listed. The early returns happen before writeDatas, so when the directory
     * is missing or empty the saved text is left as it was.
     */
    public void clear() {
        synchronized (lock) {
            caches = new ArrayList<>();
            File cacheDir = new File(storage.getDirPath());
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                return;
            }
            File[] files = cacheDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (file != null && file.exists()) {
                    String cachePath = file.getPath();
                    if ("".equals(cachePath)) {
                        continue;
                    }
                    if (!isFileLocked(cachePath)) {
                        file.delete();
                    }
                }
            }
        }
        writeDatas();
    }

    @NonNull
    public String getCacheSongPath(@NonNull StreamingSong song, SongQuality songQuality) {
        // the suffix tells how the cache file is encrypted; files encrypted with the
        // device uuid also carry the uuid hash in their name
        int cryptoMethod = getEncryptMethodForOnlineCache(song);
        String songKey = StreamingSong.getSongKey(song);
        String dir = storage.getDirPath();
        String suffix = "." + cryptoMethod;
        if (cryptoMethod == 1) {
            songKey = songKey + "." + getDeviceUuid().hashCode();
        } else if (cryptoMethod == 4) {
            suffix = "";
        }
        return PathUtils.combine(dir, songKey + suffix);
    }


    @CryptoMethods
    public int getCryptoMethodForLocalFile(String path) {
        String extension = FilenameUtils.getExtension(path);
        if (extension == null) {
            return 0;
        }
        try {
            return Integer.valueOf(extension);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @CryptoMethods
    public int getEncryptMethodForOnlineCache(StreamingSong song) {
        if (StreamingSong.isKeyEncrypted(song)) {
            return 4;
        } else if (song.getType() == SongType.KSONG) {
            return 2;
        } else if (song.shouldEncrypt()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first quality, in enum order, whose cache path exists as a regular file, or
     * SongQuality.NULL when none does.
     */
    public SongQuality getHighestCacheBitRate(@NonNull StreamingSong song) {
        for (SongQuality songQuality : allBitRate) {
            String cachePath = getCacheSongPath(song, songQuality);
            if (TextUtils.isEmpty(cachePath)) {
                continue;
            }
            File file = new File(cachePath);
            if (file.exists() && file.isFile()) {
                return songQuality;
            }
        }
        return SongQuality.NULL;
    }

    /**
     * Every exit either deletes bufferFile or passes it to tryMoveToCache, directly or after an
     * asynchronous MD5 check. It is dropped if the song is restricted or has no StreamingSong
     * extra. It is also dropped if a sound local file or cache of equal or higher quality exists,
     * or if no cache path results.
     */
    public void handleBufferFile(@NonNull final File bufferFile, @NonNull final PlayArgs playerArgs) throws IllegalArgumentException {
        PlayerSongId playerSongId = new PlayerSongId(
                playerArgs.getSongMid(),
                playerArgs.getSongId(),
                SongType.fromValue(playerArgs.getSongType()),
                ""
        );

        if (isRestricted(playerSongId)) {
            bufferFile.delete();
            L.i(TAG, "[handleBufferFile] this song is restricted! abandon buffer file!");
            return;
        }

        final StreamingSong song = playerArgs.getExtra(StreamingSong.class);
        if (song == null) {
            bufferFile.delete();
            return;
        }

        IPlayMediaLocalPathRepo local = rtx.getManager(IPlayMediaLocalPathRepo.class);
        final LocalFileInfo localFile = local.get(playerArgs.getMediaKey());

        // The local file wins only if its quality is at least the buffer's, it is not corrupted,
        // and it has no decode-error record; otherwise the buffer goes on to be cached.
        if (localFile != null
                && StreamingSong.compareQuality(SongQuality.fromValue(localFile.getLocalQuality()), song.getQuality()) >= 0 // local record is a file with a higher/same quality as/than buffer file
                && !CryptoUtils.isCorrupted(localFile.getLocalPath(), song.getMediaId()) // but the file seems right
                && rtx.getManager(MediaDecodeErrorManager.class).errorRecord(localFile.getLocalPath(), PlayerType.QQMusic) == null) { // and we haven't abandoned this file
            L.i(TAG, "[handleBufferFile] local music (%s) exists or higher bitrate (%d) cache exist. Delete this buffer file: %s", localFile.getLocalPath(), localFile.getLocalQuality(), bufferFile.getAbsolutePath());
            bufferFile.delete();
            return;
        }

        SongQuality expectedSongQuality = getHighestCacheBitRate(song);

        // check if cache exists
        if (expectedSongQuality != SongQuality.NULL
                && StreamingSong.compareQuality(expectedSongQuality, song.getQuality()) >= 0) {
            String existingCachePath = getCacheSongPath(song, expectedSongQuality);
            if (rtx.getManager(MediaDecodeErrorManager.class)
                    .errorRecord(
                            existingCachePath,
                            PlayerType.QQMusic) == null) {
                L.i(TAG, "[handleBufferFile] cache path (%s) with higher bitrate (%s) exist. Delete this buffer file: %s", existingCachePath, expectedSongQuality, bufferFile.getAbsolutePath());
                bufferFile.delete();
                return;
            }
        }

        // Matches disk and list and trims to the limit before the new file is added; replace trims
        // again afterwards.
        adjustCacheFiles();
        purgeCacheFiles();
        final String cachePath = getCacheSongPath(
                song,
                song.getQuality()
        );
        if (TextUtils.isEmpty(cachePath)) {
            bufferFile.delete();
            return;
        }

        // lets cancel previous cache task
        Disposable previousTask = cacheSavingDisposables.get(cachePath);
        if (previousTask != null) {
            previousTask.dispose();
        }

        final String expectedMD5 = song.getMd5();
        final StreamRequest streamingRequest = song.getStreamRequest();
        // now, check the md5 of the received buffer file
        if (streamingRequest != null && TextUtils.isEmpty(expectedMD5)) {
            Disposable cacheSaveTask = Md5Checker.Companion
                    .check(
                            bufferFile,
                            streamingRequest.getUrl().toString())
                    .doFinally(new Action() {
                        @Override
                        public void run() {
                            // Runs on success, error or dispose, so the map keeps only checks
                            // still in flight.
                            cacheSavingDisposables.remove(cachePath);
                        }
                    })
                    .subscribe(new Consumer<Md5Checker.Result>() {
                        @Override
                        public void accept(Md5Checker.Result md5Checker) {
                            if (md5Checker.isMatched()) {
                                tryMoveToCache(
                                        bufferFile,
                                        cachePath,
                                        song,
                                        playerArgs,
                                        playerSongId
                                );
                            } else {
                                bufferFile.delete();
                                L.w(TAG, "[handleBufferFile] md5 not match server md5. buffer will not be cached.");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            bufferFile.delete();
                            L.e(TAG, throwable, "[handleBufferFile] failed to check md5. buffer will not be cached.");
                        }
                    });
            cacheSavingDisposables.put(cachePath, cacheSaveTask);
        } else {
            String md5 = Md5Utils.getFileMd5(bufferFile);
            if (md5.equalsIgnoreCase(expectedMD5)) {
                tryMoveToCache(
                        bufferFile,
                        cachePath,
                        song,
                        playerArgs,
                        playerSongId);
            } else {
                bufferFile.delete();
                if (streamingRequest == null) {
                    L.e(TAG, "[handleBufferFile] streamingRequest is null. buffer will not be cached.");
                } else {
                    L.w(TAG, "[handleBufferFile] md5 not match. buffer will not be cached.");
                }
            }
        }
    }

    /**
     * A plain substring test: any path containing the cache directory's path counts as cached.
     */
    public boolean isCachedSong(String path) {
        return path != null && path.contains(storage.getDirPath());
    }

    public boolean isRestricted(@NonNull PlayerSongId playerSongId) {
        return restrictedSongList.contains(playerSongId);
    }

    /**
     * Files ending in ".1" are device-encrypted, so they count only if their name carries this
     * device's uuid hash between dots. For example, "abc.123.1" is valid only when the uuid hash
     * is 123. Every other non-empty path is accepted.
     */
    public boolean isValidCache(String cachePath) {
        if (TextUtils.isEmpty(cachePath)) {
            L.w(TAG, "[isValidCache] empty fileName!");
            return false;
        }
        if (cachePath.endsWith(".1")) {
            return cachePath.contains("." + getDeviceUuid().hashCode() + ".");
        } else {
            return true;
        }
    }

    /**
     * Adds to a set, so locking a path twice and unlocking once leaves it unlocked.
     */
    void lockFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (lockedPathList) {
            lockedPathList.add(path);
        }
    }

    /**
     * Saves the limit and marks it as set by the user. The new limit is not applied at once: files
     * are trimmed on the next replace or handleBufferFile. A value of 0 is accepted and stops
     * caching.
     */
    public void setCacheSongNum(int num) {
        if (num < 0) {
            L.e(TAG, "[setCacheSongNum] invalid num: " + num);
            return;
        }
        L.i(TAG, "[setCacheSongNum] num: " + num);
        mCacheSongNum = num;
        mPreferences.edit().putInt(SP_KEY_CACHE_LIMIT, num).putBoolean(SP_KEY_CACHE_LIMIT_SET_BY_USER, true).apply();
    }

    void unlockFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (lockedPathList) {
            lockedPathList.remove(path);
        }
    }

    /**
     * Applies a new limit only when none is saved or the saved one was not set by the user.
     * setCacheSongNum marks it as set by the user, so the second edit clears that mark; later
     * calls to this method can then still change the limit.
     */
    public void updateCacheSongNumIfNotSet(int num) {
        if (num <= 0) {
            L.w(TAG, "[updateCacheSongNumIfNotSet] invalid num: " + num);
            return;
        }
        if (!(mPreferences.getInt(SP_KEY_CACHE_LIMIT, -1) != -1
                && mPreferences.getBoolean(SP_KEY_CACHE_LIMIT_SET_BY_USER, false))) {
            setCacheSongNum(num);
            mPreferences.edit().putBoolean(SP_KEY_CACHE_LIMIT_SET_BY_USER, false).apply();
        }
    }

    private void adjustCacheSongNum() {
    }
}
