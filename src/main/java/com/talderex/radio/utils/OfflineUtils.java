/*
 * Resolves and creates the directories used for offline songs, and checks whether an offline
 * download may start. The cache and music paths are resolved once, from preferences or from
 * FileUtils, and kept in static fields. Each checkAvailableOffline overload first rejects empty
 * input, then chains its checks with &&: connection, mobile-data permission, free space, then song
 * eligibility. Because of the short-circuit, only the first failing check shows its toast or
 * dialog. When the mobile-data dialog is shown, the check returns false at once, and the caller's
 * CallBack runs later if the user confirms.
 */
package com.talderex.radio.utils;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OfflineUtils {
    public final static String TEMP_POSTFIX = ".tmp";
    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes must stay free at the cache path.
     */
    public static final int MIN_REMAIN_FILE_SIZE = 4 * 1024 * 1024;
    private static final String TAG = "OfflineUtils";
    /**
     * Null until init finds a persisted value or an ensure method resolves one.
     */
    private static String cacheDirPath;
    private static String musicDirPath;

    public final static String SONG_TEMP_DIR = "lottie_res";
    public final static String SONG_MUSIC_DIR = "music";
    private final static String SONG_DIR = "song";

    private static final String KEY_CACHE_DIR = "cache_dir";
    private static final String KEY_MUSIC_DIR = "music_dir";

    public interface CallBack {
        void call();
    }

    /**
     * Loads paths persisted by an earlier run. If they are missing, the ensure methods resolve
     * them on first use.
     */
    public static void init(Context context) {
        cacheDirPath = SharedPreferenceUtils.getString(context, KEY_CACHE_DIR, null);
        musicDirPath = SharedPreferenceUtils.getString(context, KEY_MUSIC_DIR, null);
    }

    /**
     * A path is persisted only when FileUtils returns non-null; a null result is retried on the
     * next call.
     */
    private static void ensureCacheDirPath(Context context) {
        if (cacheDirPath == null) {
            cacheDirPath = FileUtils.getCachePath(context);
            if (cacheDirPath != null) {
                SharedPreferenceUtils.putString(context, KEY_CACHE_DIR, cacheDirPath);
            }
        }
    }

    private static void ensureMusicDirPath(Context context) {
        if (musicDirPath == null) {
            musicDirPath = FileUtils.getMusicPath(context);
            if (musicDirPath != null) {
                SharedPreferenceUtils.putString(context, KEY_MUSIC_DIR, musicDirPath);
            }
        }
    }

    /**
     * False when no cache path can be resolved. Free space is measured at the cache path.
     */
    public static boolean hasFreeSpace(Context context) {
        String cachePath = getCacheDirPath(context);
        if (cachePath == null) {
            return false;
        }
        return FileUtils.hasFreeSpace(cachePath, MIN_REMAIN_FILE_SIZE);
    }

    public static String getCacheDirPath(Context context) {
        ensureCacheDirPath(context);
        return cacheDirPath;
    }

    public static String getMusicDirPath(Context context) {
        ensureMusicDirPath(context);
        return musicDirPath;
    }

    public static File makeOfflineTempDir(Context context) {
        return makeSongDir(getOfflineTempDir(context));
    }

    public static File makeOfflineSongDir(Context context) {
        return makeSongDir(getOfflineSongDir(context));
    }

    /**
     * The name is the URL unchanged plus ".tmp". For example, music dir "/m" and URL "a" give
     * "/m/song/lottie_res/a.tmp". Returns null if no music dir resolves.
     */
    public static File getOfflineTempFile(String url, Context context) {
        String fileName = getOfflineFileName(url);
        File dir = getOfflineTempDir(context);
        if (dir == null) {
            return null;
        }
        return new File(dir.getAbsolutePath() + File.separator
                + fileName + TEMP_POSTFIX);
    }

    public static File getOfflineTempDir(Context context) {
        String dirPath = getMusicDirPath(context);
        // Yields <musicDir>/song/lottie_res, or null when no music path is known.
        return dirPath == null ? null : new File(dirPath + File.separator + SONG_DIR + File.separator + SONG_TEMP_DIR);
    }

    public static File getOfflineSongDir(Context context) {
        String dirPath = getMusicDirPath(context);
        return dirPath == null ? null : new File(dirPath + File.separator + SONG_DIR + File.separator + SONG_MUSIC_DIR);
    }

    public static String getOfflineFileName(String url) {
        return url;
    }

    /**
     * Returns null if dir is null or mkdirs fails. An existing directory is returned untouched.
     */
    private static File makeSongDir(File dir) {
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtils.e(TAG, "create offline song dir failed");
                return null;
            }

            // The .nomedia marker is added only when the directory is newly created. If writing it
            // fails, the failure is logged and the directory is still returned.
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, "create .nomedia file failed");
            }
        }

        return dir;
    }

    /**
     * True only if every check passes and at least one song is still pending; otherwise the first
     * failing check shows its message.
     */
    public static boolean checkAvailableOffline(Programme programme, Context context, CallBack callBack) {
        if (programme == null || programme.songs == null || programme.songs.isEmpty()) {
            Toaster.show("对不起，歌单为空，无法离线");
            return false;
        }
        return isNetConnected(context) && isOfflineOnMobile(context, callBack)
                && haveFreeSpace(context)
                && canOffline(context, programme.songs)
                && !isAllOffline(context, programme.songs);
    }

    /**
     * Same chain as the Programme overload, applied directly to the given list.
     */
    public static boolean checkAvailableOffline(List<OfflineSong> songList, Context context, CallBack callBack) {
        if (songList == null || songList.isEmpty()) {
            Toaster.show("对不起，歌单为空，无法离线");
            return false;
        }
        return isNetConnected(context) && isOfflineOnMobile(context, callBack)
                && haveFreeSpace(context)
                && canOffline(context, songList)
                && !isAllOffline(context, songList);
    }

    public static boolean checkAvailableOffline(Album album, Context context, CallBack callBack) {
        if (album == null || album.offlineSongs == null || album.offlineSongs.isEmpty()) {
            Toaster.show("对不起，歌单为空，无法离线");
            return false;
        }
        return isNetConnected(context) && isOfflineOnMobile(context, callBack)
                && haveFreeSpace(context)
                && canOffline(context, album.offlineSongs)
                && !isAllOffline(context, album.offlineSongs);
    }

    /**
     * A single song skips the list checks. It passes only if it is not already offline or
     * downloaded and its status is 0.
     */
    public static boolean checkAvailableOffline(Songs.Song song, Context context, CallBack callBack) {
        if (song == null) {
            Toaster.show("对不起，歌曲为空，无法离线");
            return false;
        }
        return isNetConnected(context) && isOfflineOnMobile(context, callBack)
                && haveFreeSpace(context)
                && ckeckSongOfflined(song, context);
    }

    private static boolean isNetConnected(Context context) {
        FMApp.getFMApp().getNetworkManager();
        if (!NetworkManager.isConnected(context)) {
            Toaster.show(context.getString(R.string.check_net_work));
            return false;
        }
        return true;
    }

    /**
     * When mobile data is not yet allowed, this returns false right away. The dialog sets the flag
     * on OK and then runs callBack, which lets the caller retry the check.
     */
    public static boolean isOfflineOnMobile(Context context, final CallBack callBack) {
        if (FMApp.getFMApp().getNetworkManager().canOfflineOnMobile(context)) {
            return true;
        }
        new NetworkOpenTipDialog().showOpenMobileNetDialog(context, true)
                .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                    @Override
                    public void onOkClicked() {
                        FMApp.getFMApp().getNetworkManager().setOfflineOnMobile(true);
                        if (callBack != null) {
                            callBack.call();
                        }
                    }
                });
        return false;
    }

    private static boolean haveFreeSpace(Context context) {
        if (hasFreeSpace(context)) {
            return true;
        }
        Toaster.show(context.getString(R.string.error_download_no_free_space));
        return false;
    }

    /**
     * True as soon as one song has status 0; a list with no such song shows a toast.
     */
    private static boolean canOffline(Context context, List<OfflineSong> songList) {
        for (OfflineSong song : songList) {
            if (song.status == 0) {
                return true;
            }
        }
        Toaster.show(context.getString(R.string.toast_no_song_can_offline));
        return false;
    }

    /**
     * A song is pending only if its status is 0 and offline is not 1. For example, [status 0
     * offline 1, status 2 offline 0] has no pending song, so this returns true and the caller's
     * check fails.
     */
    private static boolean isAllOffline(Context context, List<OfflineSong> songList) {
        int size = songList.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = songList.get(i);
            if (song.status == 0 && song.offline != 1) {
                return false;
            }
        }
        Toaster.show("歌曲已全部离线");
        return true;
    }

    private static boolean ckeckSongOfflined(Songs.Song song, Context context) {
        if (song.isOffline() || FMApp.getFMApp().getDownloaderManagerNew().isSongDownloaded(song.sid)) {
            Toaster.show("歌曲已离线");
            return false;
        } else if (song.status != 0) {
            Toaster.show(context.getString(R.string.toast_copyright_can_not_offline));
            return false;
        }
        return true;
    }

}
