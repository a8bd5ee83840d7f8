/*
 * Keeps an offline cache of songs for the personal MHz (cache id 1) filled up to a target count
 * read from shared preferences. checkAndUpdate creates the cache entry if needed, decides whether
 * the songs are missing, older than 30 days or short of the target, and then calls startTask.
 * GetPersonalOfflineSongsTask fetches songs that exclude the cached ids, retries until enough are
 * gathered, trims any surplus and passes them to startDownload. DouDownloader then calls
 * onDownloadStateChanged, which stores each finished song, notifies listeners, and stops when the
 * target is reached or mobile data is connected. The downloader, the pending song list and the
 * running task are shared state that resetDownloaderManager and startTask replace.
 */
package com.talderex.radio.newdb;

import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.downloader.DouDownloader;
import com.talderex.radio.downloader.DownloadCallback;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.MHz;
import com.talderex.radio.newdb.cache.MHzCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SharedPreferenceForOfflinePersonalMHzSongs;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.SongDeleter;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloaderManagerMHz implements DownloadCallback {
    /**
     * Cache key for the personal MHz entry; every MHzCacheHelper call in this class reads or
     * writes this one entry.
     */
    private static final int PERSONAL_MHZ_ID = 1;
    private String TAG = getClass().getName();
    public static final String THREAD_NAME = "MHz";

    private Context context;

    private DouDownloader douDownloader;
    /**
     * Songs gathered across fetch attempts. The list grows from one retry to the next and is
     * replaced only by resetDownloaderManager.
     */
    private List<Songs.Song> songsToBeOffline;

    /**
     * Set when a batch with queued songs starts. stopDownload clears it inside its listener-list
     * check, and isDownloading() also needs the downloader itself to report activity.
     */
    private boolean isDownloading = false;

    private List<OnOfflineStateListener> offlineStateListeners;

    /**
     * UI callbacks: isDownloading reports start and stop, onStateChanged gives the cached count
     * against the target after each finished song, and onDownloadDone fires when the target is
     * reached.
     */
    public interface OnOfflineStateListener {
        public void isDownloading(boolean isDownloading);

        public void onStateChanged(int currentSize, int totalSize);
        public void onDownloadDone();
    }

    /**
     * The downloader and the pending list are created right away, so stopDownload and
     * isDownloading work before any update has run.
     */
    public DownloaderManagerMHz(Context context) {
        this.context = context;
        resetDownloaderManager();
    }

    private void resetDownloaderManager() {
        // A new downloader replaces the old one without shutting it down here, which is why
        // checkAndUpdate calls stopDownload first.
        douDownloader = new DouDownloader<>(FMApp.getFMApp(), THREAD_NAME);
        songsToBeOffline = new ArrayList<>();
    }

    public MHz getPersonalMHz() {
        return MHzCacheHelper.get(PERSONAL_MHZ_ID);
    }

    public boolean isPersonalMhzEnable() {
        return false;
    }

    public boolean isOpenOfflinePersonalMhz() {
        return false;
    }

    /**
     * Stops the downloader, then removes the cached entry and its song files.
     */
    public void clear() {
        stopDownload();
        clearPersonalMHz();
    }

    /**
     * If clear removed the cache entry, the update check that follows recreates it empty and
     * requests a full batch.
     */
    public void clearAndRestart() {
        clear();
        checkAndUpdate();
    }

    /**
     * 检测并更新
     */
    public void checkAndUpdate() {
        if (NetworkManager.isWifiConnected(context) && isOpenOfflinePersonalMhz() && isPersonalMhzEnable()) {
            //判断有没有数据库实例，如果没有，初始化
            if (!MHzCacheHelper.isExist(PERSONAL_MHZ_ID)) {
                // The empty entry is seeded before songExpired reads it, because songExpired
                // dereferences the cached MHz directly.
                MHz personalMHz = getNewPersonalMHzObject();
                MHzCacheHelper.insert(personalMHz, new ArrayList<OfflineSong>());
            }

            //使用之前先停止下载器，再重置下载器
            stopDownload();
            resetDownloaderManager();
            // A freshly created entry has an updateTime of now, so it is not expired, but noSongs
            // is true and the full target count is requested.
            if (songExpired() || noSongs()) {// 30日过期
                LogUtils.d(TAG, "checkAndUpdate()->歌曲过期 / 没有歌曲");
                int songsNeedToBeOffline = getPersonalMHzSongCountToBeOffline();
                startTask(0, songsNeedToBeOffline);
                return;
            }

            //歌曲尚未全部离线完成
            if (songUnOfflineComplete()) {
                int songsNeedToBeOffline = getPersonalMHzSongCountToBeOffline();
                List<OfflineSong> offlineSongs = getPersonalHMzOfflineSongs();
                if (offlineSongs != null) {
                    // Example: with a target of 50 and 30 cached songs, 20 more are requested; a
                    // null list leaves the request at the full target.
                    songsNeedToBeOffline -= offlineSongs.size();
                }
                LogUtils.d(TAG, "checkAndUpdate()->有歌曲尚未离线完成:" + songsNeedToBeOffline);
                startTask(0, songsNeedToBeOffline);
            } else {
                LogUtils.d(TAG, "checkAndUpdate()-> 不需要更新");
            }
        } else {
            LogUtils.d(TAG, "checkAndUpdate()->非WiFi环境/用户未开启离线开关");
        }
    }

    private MHz getNewPersonalMHzObject() {
        MHz personalMHz = new MHz();
        personalMHz.id = PERSONAL_MHZ_ID;
        personalMHz.cover = "";
        personalMHz.title = "我的私人兆赫";
        personalMHz.updateTime = System.currentTimeMillis();
        personalMHz.songIdList = new ArrayList<>();
        return personalMHz;
    }

    /**
     * 歌曲是否过期,离自动更新时间1个月
     *
     * @return true--过期 false--没过期
     */
    private boolean songExpired() {
        long nowTime = System.currentTimeMillis();
        // Precondition: the entry must exist, which checkAndUpdate ensures before calling this.
        long songUpdateTime = MHzCacheHelper.get(PERSONAL_MHZ_ID).updateTime;
        // 30 days is 2,592,000,000 ms; the final 1000L makes the last multiplication long, so the
        // result does not overflow int.
        long max30Days = 30 * 24 * 60 * 60 * 1000L;
        if (nowTime > songUpdateTime + max30Days) {
            LogUtils.d(TAG, "songExpired()->歌曲过期:当前时间:" + nowTime + ":预期时间:" + (songUpdateTime + max30Days));
            return true;
        } else {
            LogUtils.d(TAG, "songExpired()->歌曲未过期");
            return false;
        }
    }

    //没有歌曲
    private boolean noSongs() {
        int songCount = 0;
        // A null list counts as zero songs.
        List<OfflineSong> songs = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
        if (songs != null && !songs.isEmpty()) {
            songCount = songs.size();
        }

        if (songCount == 0) {
            LogUtils.d(TAG, "noSongs()->没有歌曲 true");
            return true;
        } else {
            LogUtils.d(TAG, "noSongs()->没有歌曲 false");
            return false;
        }
    }
    /**
     * 歌曲是否尚未全部离线完成
     *
     * @return true-- 歌曲没下载完整 false-- 歌曲离线完成
     */
    private boolean songUnOfflineComplete() {
        List<OfflineSong> songs = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
        // Unlike noSongs, a null list yields false here. The target is read again from preferences
        // on each call.
        if (songs != null && (songs.size() < getPersonalMHzSongCountToBeOffline())) {
            return true;
        }
        return false;
    }

    public void stopDownload() {
        // checkAndUpdate follows this with resetDownloaderManager to get a new downloader before
        // downloading again.
        douDownloader.shutDown();
        if (offlineStateListeners != null) {
            for (OnOfflineStateListener onOfflineStateListener : offlineStateListeners) {
                onOfflineStateListener.isDownloading(false);
            }
            isDownloading = false;
        }
    }

    public boolean isDownloading() {
        return isDownloading && douDownloader.isDownloading();
    }

    public int getPersonalMHzSongCountToBeOffline() {
        // Read from shared preferences on every call, so the target can change between calls.
        return SharedPreferenceForOfflinePersonalMHzSongs.getCurrentMHzSongCount(context);
    }

    public List<OfflineSong> getPersonalHMzOfflineSongs() {
        return MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
    }

    public void clearPersonalMHz() {
        List<OfflineSong> offlineSongs = getPersonalHMzOfflineSongs();
        // An entry whose song list is empty is left in the cache.
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            MHzCacheHelper.delete(PERSONAL_MHZ_ID);
            deleteSongs(offlineSongs);
        }
    }

    public void deleteMoreSongs(int needSongSize) {
        stopDownload();
        List<OfflineSong> offlineSongs = getPersonalHMzOfflineSongs();
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            List<OfflineSong> willBeDeleted = new ArrayList<>();
            if (offlineSongs.size() > needSongSize) {
                // Drops songs from the front of the list. Example: with 30 cached and need 20, the
                // first 10 are removed; with 30 cached and need 40, nothing is deleted.
                List<OfflineSong> needToDo = offlineSongs.subList(0, offlineSongs.size() - needSongSize);
                for (OfflineSong offlineSong : needToDo) {
                    willBeDeleted.add(offlineSong);
                }
                // A second read from the cache is filtered with removeAll, which matches songs by
                // equals across the two reads.
                List<OfflineSong> survived = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
                survived.removeAll(willBeDeleted);
                MHzCacheHelper.update(getPersonalMHz(), survived);
                deleteSongs(willBeDeleted);
            }
        }
    }

    public void deleteSongsById(int sid) {
        List<OfflineSong> offlineSongs = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            return;
        }
        OfflineSong finded = null;
        for (OfflineSong offlineSong : offlineSongs) {
            // A non-numeric sid throws NumberFormatException here. Only the first match is taken.
            if (Integer.parseInt(offlineSong.sid) == sid) {
                finded = offlineSong;
                break;
            }
        }
        if (finded != null) {
            List<OfflineSong> willBeSurvid = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
            willBeSurvid.remove(finded);
            MHzCacheHelper.update(getPersonalMHz(), willBeSurvid);
            List<OfflineSong> willBeDeleted = new ArrayList<>();
            willBeDeleted.add(finded);
            deleteSongs(willBeDeleted);
            // Observers of the personal MHz offline state are told that the cached list changed.
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PERSONAL_MHZ_OFFLINE_STATE_CHANGE));
        }
    }

    private void deleteSongs(List<OfflineSong> needToBeDeleted) {
        if (needToBeDeleted == null || needToBeDeleted.isEmpty()) {
            return;
        }

        for (OfflineSong song : needToBeDeleted) {
            LogUtils.e(TAG, "deleteFile:sid:" + song.sid + "url:" + song.title + "localUrl" + song.localUrl);
            // Only non-programme songs lose their song-cache row and their file; other songs are
            // skipped here, even though callers have already removed them from the MHz entry.
            if (song.songType == SongCacheHelper.IS_NOT_PROGRAMME_SONG) {
                SongCacheHelper.delete(Integer.parseInt(song.sid));
                SongDeleter.deleteFile(context, song.sid, song.url, song.localUrl);
            }
        }
    }

    /**
     * One fetch attempt. exclude holds the cached ids when the task is created, currentTaskCount
     * is the attempt index starting at 0, and needSongCount is the number of songs still wanted.
     */
    private class GetPersonalOfflineSongsTask extends SafeAsyncTask<Songs> {
        private String exclude;
        private int needSongCount;
        private int currentTaskCount;

        public GetPersonalOfflineSongsTask(String exclude, int taskCount, int needSongCount) {
            this.exclude = exclude;
            this.currentTaskCount = taskCount;
            this.needSongCount = needSongCount;
            LogUtils.e(TAG, "*******TASK COUNT*******:" + taskCount);
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Songs call() throws Exception {
            return getPersonalOfflineMHz(exclude);
        }

        @Override
        protected void onSuccess(Songs songs) throws Exception {
            // A null result, which is what a network or API failure returns, ends the chain
            // without a retry.
            if (songs == null) return;
            if (songs.song != null && !songs.song.isEmpty()) {
                songsToBeOffline.addAll(songs.song);
            }

            if (songsToBeOffline.size() < needSongCount) {
                // Retries while the attempt index is below 3, so at most four fetches (indices 0
                // to 3) run before giving up.
                if (currentTaskCount < 3) {
                    currentTaskCount++;
                    startTask(currentTaskCount, needSongCount);
                } else {
                    LogUtils.e(TAG, "请求的数量超过三次，离线失败");
                }
            } else {
                if (songsToBeOffline.size() > needSongCount) {
                    // Example: with need 20 and 25 gathered, the first 20 are kept. They are
                    // copied before clear because subList is a view backed by the same list.
                    List<Songs.Song> subList = songsToBeOffline.subList(0, needSongCount);
                    ArrayList<Songs.Song> needToBeOffline = new ArrayList<>(subList);
                    songsToBeOffline.clear();
                    songsToBeOffline.addAll(needToBeOffline);
                }
                LogUtils.e(TAG, "*******得到即将被离线的歌曲的数量:" + songsToBeOffline.size());
                List<OfflineSong> needToBeDownload = Converter.convertSongListToOfflineSongList(songsToBeOffline);
                startDownload(needToBeDownload);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
        }

        @Override
        protected void onFinally() throws RuntimeException {
        }

        /**
         * 获取私人兆赫的离线歌曲，排除已存在的歌曲
         *
         * @return 获取失败时返回 null
         */
        private Songs getPersonalOfflineMHz(String currentIds) {
            Songs songs = null;
            try {
                int currentKbps = FMApp.getFMApp().getQualityManager().getOfflineKbps();
                // Requests the full configured target count rather than needSongCount, excluding
                // the given ids. IO and API errors are logged and leave the result null.
                songs = FMApp.getFMApp().getFmApi().getOfflinePlaylist(0, currentKbps, currentIds, getPersonalMHzSongCountToBeOffline());
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "获取私人兆赫歌曲失败");
            } catch (ApiError apiError) {
                apiError.printStackTrace();
            }
            return songs;
        }
    }


    private GetPersonalOfflineSongsTask getPersonalOfflineSongsTask;

    private void startTask(int currentTaskCount, int needSize) {
        // Cancelling any previous task first means only one fetch is tracked at a time. The
        // exclude ids are rebuilt from the cache for every attempt.
        killTaskIfExist();
        getPersonalOfflineSongsTask = new GetPersonalOfflineSongsTask(getExistIds(), currentTaskCount, needSize);
        getPersonalOfflineSongsTask.execute();
    }

    private void killTaskIfExist() {
        if (getPersonalOfflineSongsTask != null) {
            getPersonalOfflineSongsTask.cancel(true);
            getPersonalOfflineSongsTask = null;
        }
    }

    public void enablePersonalMhz(boolean enable) {
        SharedPreferenceUtils.putBoolean(context, "is_personal_mhz_enable", enable);
    }

    public void openOfflinePersonalMhz(boolean open) {
        SharedPreferenceUtils.putBoolean(context, "is_open_offline_personal_mhz", open);
    }

    private String getExistIds() {
        List<OfflineSong> offlineSongs = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
        // Formats the ids of songs already cached so the server can leave them out.
        String exist = MHzCacheHelper.getFormatIds(offlineSongs);
        LogUtils.e(TAG, "getExistIds()->" + exist);
        return exist;
    }

    private void startDownload(List<OfflineSong> offlineSongs) {
        List<OfflineSong> needToDownload = new ArrayList<>();

        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            for (OfflineSong song : offlineSongs) {
                // Every song is marked as a non-programme song with state 1, but only songs whose
                // status is 0 are queued.
                song.songType = SongCacheHelper.IS_NOT_PROGRAMME_SONG;
                song.state = 1;
                if (song.status == 0) {
                    needToDownload.add(song);
                }
            }

            // Listeners and the flag are switched on only when at least one song is queued.
            if (!needToDownload.isEmpty()) {
                if (offlineStateListeners != null) {
                    for (OnOfflineStateListener onOfflineStateListener : offlineStateListeners) {
                        onOfflineStateListener.isDownloading(true);
                    }
                }

                isDownloading = true;
            }

            douDownloader.addAll(needToDownload, 1);
            douDownloader.addDownloadCallback(this);
        }
    }

    @Override
    public void onDownloadStateChanged(final OfflineSong song, final String saveFilePath, int saveResult) {
        // Only a fully downloaded song (non-zero size, downloaded size equal to total) is handled;
        // progress reports with partial sizes pass through.
        if (song.downloadSize > 0 && song.downloadSize == song.totalSize) {
            LogUtils.d(TAG, "onDownloadStateChanged()->歌曲离线完成***:" + song.title);
            // The song is stored before counting, so the size read below includes it.
            addSong(song);
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PERSONAL_MHZ_SONG_OFFLINE_CALLBACK));

            if (offlineStateListeners != null) {
                MHz mHz = getPersonalMHz();
                if (mHz != null) {
                    List<OfflineSong> offlineSongs = MHzCacheHelper.getOfflineSongsByMHzId(PERSONAL_MHZ_ID);
                    if (offlineSongs != null) {
                        for (OnOfflineStateListener onOfflineStateListener : offlineStateListeners) {
                            onOfflineStateListener.onStateChanged(offlineSongs.size(), getPersonalMHzSongCountToBeOffline());
                            // Once the cached count reaches the target, stopDownload runs inside
                            // the loop, so it repeats for each listener and each listener gets
                            // onDownloadDone.
                            if (offlineSongs.size() >= getPersonalMHzSongCountToBeOffline()) {
                                stopDownload();
                                onOfflineStateListener.onDownloadDone();
                            }
                        }
                    }
                }
            }

            // Downloading halts as soon as mobile data is connected, so offline caching only
            // continues without a mobile connection.
            if (!canGoOnDownload()) {
                stopDownload();
            }
        }
    }

    private boolean canGoOnDownload() {
        // Returns false only when a NetworkManager exists and mobile data is connected.
        if (FMApp.getFMApp().getNetworkManager() != null && NetworkManager.isMobileConnected(context)) {
            return false;
        }
        return true;
    }

    private void addSong(OfflineSong song) {
        if (song == null) return;
        // The song is inserted into the song cache with state 4 only when its sid is absent. It is
        // then appended to the personal MHz list, which is written back.
        if (!SongCacheHelper.isExist(Integer.parseInt(song.sid))) {
            song.state = 4;
            List<OfflineSong> singleSong = new ArrayList<>();
            singleSong.add(song);
            SongCacheHelper.insertMultiIfNotExist(singleSong);
        }

        List<OfflineSong> psOfflineSongs = getPersonalHMzOfflineSongs();
        if (psOfflineSongs == null) {
            psOfflineSongs = new ArrayList<>();
        }
        psOfflineSongs.add(song);
        MHz personalMHz = getPersonalMHz();
        MHzCacheHelper.update(personalMHz, psOfflineSongs);
    }

    public void addOnOfflineStateListener(OnOfflineStateListener onOfflineStateListener) {
        // The list is created lazily, and null or already registered listeners are ignored.
        if (offlineStateListeners == null) {
            offlineStateListeners = new ArrayList<>();
        }

        if (onOfflineStateListener != null) {
            if (!offlineStateListeners.contains(onOfflineStateListener)) {
                offlineStateListeners.add(onOfflineStateListener);
            }
        }
    }

    public void removeOnOfflineStateListener(OnOfflineStateListener onOfflineStateListener) {
        if (onOfflineStateListener != null) {
            if (offlineStateListeners != null && !offlineStateListeners.isEmpty()) {
                if (offlineStateListeners.contains(onOfflineStateListener)) {
                    offlineStateListeners.remove(onOfflineStateListener);
                }
            }
        }
    }

    @Override
    public void onDownloadUpdateProgress(OfflineSong song) {
        LogUtils.d(TAG, "歌曲离线进度:" + song.title + ":" + percent(song.downloadSize, song.totalSize));
    }

    public static String percent(double p1, double p2) {
        // Uses the default locale's percent format. Example: 512 of 2048 gives 25%. A zero total
        // gives a non-finite ratio.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        return nf.format(p1 / p2);
    }
}
