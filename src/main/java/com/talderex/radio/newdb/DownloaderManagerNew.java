/*
 * Keeps in-memory lists of offline programmes, albums, completed songs and uncompleted songs, each
 * reloaded from the cache helpers, and drives a DouDownloader over the uncompleted list. New songs
 * go through OfflineSongTask: its call writes them to the song cache through addSong, and its
 * onSuccess reloads the uncompleted list and calls startDownload. The download callback queues
 * finished songs in preCompletedSongs, and a pool thread started in the constructor moves them
 * into listCompletedSong and the cache. Network events from FMBus pause running downloads and
 * later restart them, and shutDownDownload stops the loop, the downloader and the bus
 * subscription. Changes reach DownloadStateListener and OnDataUpdateListener instances and are
 * also posted as FMBus events.
 */
package com.talderex.radio.newdb;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.downloader.DouDownloader;
import com.talderex.radio.downloader.DownloadCallback;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.SearchOfflineSong;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.OfflineSongCacheSearchHelper;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.newview.utils.ThreadManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SongDataTypeConverter;
import com.talderex.radio.utils.SongDeleter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManagerNew {
    /**
     * Notified in the order they were registered, on the thread of each updateCurrentDownloadState
     * call; a plain ArrayList, so a listener that adds or removes listeners from inside
     * onStateChange makes the loop throw ConcurrentModificationException.
     */
    private List<DownloadStateListener> downloadStateListenerList;
    private List<OnDataUpdateListener> onDataUpdateListenerList;
    /**
     * Refilled in place by updateCurrentOfflineProgramme, so the reference returned by
     * getOfflineProgrammes stays the same object across reloads.
     */
    private ArrayList<Programme> listOfflineProgramme;
    private ArrayList<Album> listOfflineAlbums;
    /**
     * Written by the update thread and read from the download callback; every method here that
     * reads or changes it locks on the list itself, while getCompletedSongs hands out the same
     * object without a lock.
     */
    private ArrayList<OfflineSong> listCompletedSong;
    /**
     * Reloaded from SongCacheHelper.getUnCompletedSongs and passed to the downloader; whether it
     * is empty decides between the running or pausing state and the completed state in
     * updateCurrentDownloadState.
     */
    private ArrayList<OfflineSong> listUnCompletedSong;
    /**
     * One buffer serves both getOfflineShareSongs and getUnOfflineShareSongs: each call clears and
     * refills it, so a list returned by one is overwritten by the next call of either.
     */
    private ArrayList<OfflineSong> listOfflineShareSongs;
    private List<OfflineSong> listOfflineRedHeartSongs;
    private List<OfflineSong> listUnOfflineRedHeartSongs;
    /**
     * Set only when a network event paused running downloads; a later Wi-Fi event restarts the
     * queue only while it is set, and pauseAll clears it.
     */
    private boolean interruptByNet;
    /**
     * Volatile so the loop on the pool thread sees the false written by shutDownDownload without
     * any other synchronisation.
     */
    private volatile boolean updateThreadRunning = true;
    private String TAG = getClass().getName();

    public static final int STATE_DOWNLOAD_RUNNING = 0;
    public static final int STATE_DOWNLOAD_PAUSING = 1;
    public static final int STATE_DOWNLOAD_COMPLETED = 2;

    private DouDownloader douDownloader;
    /**
     * Holds the last STATE_* value chosen by updateCurrentDownloadState; it is not recomputed when
     * read.
     */
    private int downloadState;
    private Context context;
    /**
     * Stored by the two-argument addDQSong and never cleared here, so it runs every time
     * updateCurrentDownloadState reaches the completed state, not just once.
     */
    private OfflineSuccess offlineSuccess;

    private List<OfflineSong> preCompletedSongs;

    public DownloaderManagerNew(Context context) {
        this.context = context;
        downloadStateListenerList = new ArrayList<>();
        onDataUpdateListenerList = new ArrayList<>();
        listOfflineProgramme = new ArrayList<Programme>();
        listOfflineAlbums = new ArrayList<Album>();
        listCompletedSong = new ArrayList<OfflineSong>();
        listUnCompletedSong = new ArrayList<OfflineSong>();
        listOfflineShareSongs = new ArrayList<OfflineSong>();
        // the main thread adds and the update thread polls: a plain list's additions went unseen
        preCompletedSongs = new CopyOnWriteArrayList<>();

        updateCurrentOfflineProgramme();
        updateCurrentOfflineAlbums();
        updateCurrentCompletedSongs();
        updateCurrentUnCompletedSongs();
        updateDataUpdateListener();
        // Must exist before the next line: isDownloading returns false while douDownloader is
        // null.
        douDownloader = new DouDownloader<>(FMApp.getFMApp(), "songListSong");
        updateCurrentDownloadState(isDownloading());
        startUpdateThread();
        // The callback is attached only after the downloader exists; nothing is handed to the
        // downloader here, so downloading waits for startDownload, a task's onSuccess or a Wi-Fi
        // event.
        initDownloadCallback();
        // Registration lets FMBus deliver network events to onEvent; shutDownDownload undoes it.
        FMBus.getInstance().register(this);
    }

    // 后台线程：把下载完成的歌曲逐个移入完成列表
    private void startUpdateThread() {
        // The loop runs until shutDownDownload. Each pass takes at most one song from the head of
        // preCompletedSongs, so songs are handled in the order the callback queued them.
        ThreadManager.getThreadPool()
                .execute(() -> {
                    while (updateThreadRunning) {
                        if (!preCompletedSongs.isEmpty()) {
                            LogUtils.e("startUpdateThread===>");
                            // Only this thread removes, and the callback only appends at the end,
                            // so the element read at index 0 is the same one removed on the next
                            // line.
                            OfflineSong song = preCompletedSongs.get(0);
                            preCompletedSongs.remove(0);
                            // The duplicate check is repeated under the lock inside
                            // updateCompletedSongList, so a song queued twice is added only once.
                            updateCompletedSongList(song);
                        }
                    }
                });
    }

    /**
     * Event ids other than the three network states fall through the switch and are ignored.
     */
    public void onEvent(FMBus.BusEvent event) {
        switch (event.eventId) {

            case FMBus.NET_STATUS_WIFI:
                // Only a queue that this method paused for the network is restarted; a queue the
                // user paused through pauseAll has the flag cleared and stays paused.
                if (interruptByNet) {
                    interruptByNet = false;
                    startDownload();
                }
                break;
            case FMBus.NET_STATUS_MOBILE:
            case FMBus.NET_STATUS_NONE:
                // Checked so that a queue that is already paused is not marked as interrupted and
                // later restarted on Wi-Fi.
                if (isDownloading()) {
                    pauseAll();
                    updateDataUpdateListener();
                    // Must follow pauseAll, because pauseAll resets the flag to false; with the
                    // two lines swapped the flag would end up false and Wi-Fi would never resume.
                    interruptByNet = true;
                }
                break;
        }
    }

    private boolean canOfflineOnMobile() {
        return FMApp.getFMApp().getNetworkManager().canOfflineOnMobile(context);
    }

    public ArrayList<Programme> getOfflineProgrammes() {
        return listOfflineProgramme;
    }

    public ArrayList<Album> getOfflineAlbums() {
        return listOfflineAlbums;
    }

    public ArrayList<OfflineSong> getCompletedSongs() {
        return listCompletedSong;
    }

    /**
     * Reads the cache directly and leaves listCompletedSong alone; the cast throws
     * ClassCastException if the helper returns a List that is not an ArrayList.
     */
    public ArrayList<OfflineSong> getCompletedSongsFromDB() {
        List<OfflineSong> sgList = SongCacheHelper.getCompletedSongs();
        return (ArrayList<OfflineSong>) sgList;
    }

    /**
     * Looks only at the in-memory uncompleted list, so it reflects the last reload, not the cache.
     */
    public boolean isSongInDownloadQueue(String sid) {
        OfflineSong offlineSong = getSongInUnCompletedSongList(sid);
        if (offlineSong != null) {
            return true;
        }
        return false;
    }

    public boolean isSongDownloaded(String sid) {
        boolean isCompletedList = isExistInCompletedSongList(sid);
        if (isCompletedList) {
            return true;
        }
        return false;
    }

    public ArrayList<OfflineSong> getUnCompletedSongs() {
        return listUnCompletedSong;
    }

    public List<OfflineSong> getOfflineRedSongs() {
        return listOfflineRedHeartSongs;
    }

    public List<OfflineSong> getUnOfflineRedSongs() {
        return listUnOfflineRedHeartSongs;
    }

    private void initRedHeartSongs() {
        listOfflineRedHeartSongs = SongCacheHelper.getAllRedHeartOfflineSongs();
        listUnOfflineRedHeartSongs = SongCacheHelper.getAllRedHeartUnOfflineSongs();
    }

    public void deleteMyShareSongProgramme() {
        // 112 is the id that addShareSongListToDownloadTask gives the share programme, so this
        // removes that programme.
        ProgrammeCacheHelper.delete(112);
    }

    public ArrayList<OfflineSong> getOfflineShareSongs() {
        List<OfflineSong> songList = ProgrammeCacheHelper.getOfflineSongsByProgrammeId(112);
        // Cleared before refilling, so a null or empty result from the cache leaves the caller
        // with an empty list rather than stale songs.
        listOfflineShareSongs.clear();
        if (songList != null && !songList.isEmpty()) {
            listOfflineShareSongs.addAll(songList);
        }
        return listOfflineShareSongs;
    }

    public ArrayList<OfflineSong> getUnOfflineShareSongs() {
        List<OfflineSong> songList = ProgrammeCacheHelper.getUnOfflineSongsByProgrammeId(112);
        listOfflineShareSongs.clear();
        if (songList != null && !songList.isEmpty()) {
            listOfflineShareSongs.addAll(songList);
        }
        return listOfflineShareSongs;
    }

    private void updateCurrentOfflineProgramme() {
        if (listOfflineProgramme != null) {
            listOfflineProgramme.clear();
            listOfflineProgramme.addAll(ProgrammeCacheHelper.getOfflineProgrammes());
        }
    }

    private void updateDataUpdateListener() {
        // Only onSongListUpdate is called, on the thread of whoever triggered the refresh, such as
        // the progress callback or onEvent.
        if (onDataUpdateListenerList != null) {
            for (OnDataUpdateListener onDataUpdateCallback : onDataUpdateListenerList) {
                onDataUpdateCallback.onSongListUpdate();
            }
        }
    }

    private void updateCurrentOfflineAlbums() {
        if (listOfflineAlbums != null) {
            listOfflineAlbums.clear();
            listOfflineAlbums.addAll(AlbumCacheHelper.getOfflineAlbums());
        }
    }

    /**
     * Clears and refills the same list object and logs each title; the helper's result is used
     * without a null check.
     */
    private void updateCurrentUnCompletedSongs() {
        if (listUnCompletedSong != null) {
            listUnCompletedSong.clear();
            List<OfflineSong> songs = SongCacheHelper.getUnCompletedSongs();
            LogUtils.d(TAG, "updateCurrentUnCompletedSongs()->songs size:" + songs.size());
            for (OfflineSong song : songs) {
                LogUtils.d(TAG, "updateCurrentUnCompletedSongs()->songs size:" + song.title);
            }
            listUnCompletedSong.addAll(songs);
        }
    }

    private void updateCurrentCompletedSongs() {
        if (listCompletedSong != null) {
            // The lock keeps the update thread from adding between clear and addAll, which would
            // lose the added song.
            synchronized (listCompletedSong) {
                listCompletedSong.clear();
                listCompletedSong.addAll(SongCacheHelper.getCompletedSongs());
            }
        }
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // Reads the cache rather than the in-memory list, so songs that addSong has just written
        // are picked up.
        List<OfflineSong> songList = SongCacheHelper.getUnCompletedSongs();
        if (songList == null || songList.isEmpty()) {
            // With an empty cache result the in-memory list is left as it was, and the state is
            // still recomputed below.
            LogUtils.e(TAG, "startDownload()->empty");
        } else {
            listUnCompletedSong.clear();
            listUnCompletedSong.addAll(songList);
            // The whole refreshed list is handed to the downloader with the same second argument
            // that resumeSong passes.
            douDownloader.addAll(listUnCompletedSong, -2000);
        }
        updateCurrentDownloadState(isDownloading());
    }

    /**
     * 初始化下载回调接口
     */
    private void initDownloadCallback() {
        douDownloader.addDownloadCallback(new DownloadCallback() {
            @Override
            public void onDownloadStateChanged(final OfflineSong song, String url, int downloadPercentage) {
                LogUtils.d(TAG, "下载状态, state:" + song.state + ", 歌曲名称:" + song.title + ", 本地路径：" + song.localUrl);
                // Only state 4 is handled; every other state is just logged.
                switch (song.state) {
                    case 4:
                        // A song already in the completed list returns early, skipping removal,
                        // the completion event and the state update.
                        if (isExistInCompletedSongList(song.sid)) {
                            return;
                        } else {
                            // 交给后台线程移入完成列表并写入数据库
                            preCompletedSongs.add(song);
                        }
                        // Removal happens now on the callback thread, but the move into the
                        // completed list happens later on the update thread, so for a moment both
                        // isSongInDownloadQueue and isSongDownloaded can return false for this
                        // song.
                        OfflineSong offlineS = getSongInUnCompletedSongList(song.sid);
                        if (null != offlineS) {
                            listUnCompletedSong.remove(offlineS);
                        }
                        // 下载完成通知
                        Bundle bundleCompleted = new Bundle();
                        bundleCompleted.putString("key_offline_song", StringUtils.objectToString(song));
                        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED,
                                bundleCompleted));
                        // Runs after the removal, so for the last pending song the list is empty
                        // and the state becomes STATE_DOWNLOAD_COMPLETED. Example: one pending
                        // song completes, the size drops from 1 to 0, the else branch runs and
                        // offlineSuccess fires if set.
                        updateCurrentDownloadState(isDownloading());
                        // 更新歌单
                        if (listUnCompletedSong.size() == 0) {
                            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_ALL_SONGS_DOWNLOAD_COMPLETED));
                        }
                        break;
                }

            }

            @Override
            public void onDownloadUpdateProgress(OfflineSong song) {
                // 下载进度通知
                Bundle bundleProgress = new Bundle();
                bundleProgress.putString("key_offline_song_progress", StringUtils.objectToString(song));
                FMBus.getInstance()
                        .post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_DOWNLOAD_PROGRESS, bundleProgress));
                // Each progress tick also makes every data listener run onSongListUpdate, in
                // addition to the bus event.
                updateDataUpdateListener();
            }
        });
    }

    /**
     * 插入完成列表
     */
    private void updateCompletedSongList(OfflineSong song) {
        if (song == null) {
            return;
        }
        // Java monitors are reentrant, so the nested lock taken by isExistInCompletedSongList on
        // the same list does not block. The song is marked offline, added, indexed for search and
        // saved through the one-argument updateSong.
        synchronized (listCompletedSong) {
            if (!isExistInCompletedSongList(song.sid)) {
                song.offline = 1;
                listCompletedSong.add(song);
                OfflineSongCacheSearchHelper.insert(new SearchOfflineSong(song));
                updateSong(song);
            }
        }
    }

    /**
     * Linear scan under the list's lock; TextUtils.equals treats two null ids as equal, so a null
     * sid matches a completed song whose sid is null.
     */
    private boolean isExistInCompletedSongList(String sid) {
        synchronized (listCompletedSong) {
            int length = listCompletedSong.size();
            for (int i = 0; i < length; i++) {
                if (TextUtils.equals(listCompletedSong.get(i).sid, sid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry with a matching sid, scanning without a lock.
     */
    private OfflineSong getSongInUnCompletedSongList(String sid) {
        OfflineSong offlineSong;
        int length = listUnCompletedSong.size();
        for (int i = 0; i < length; i++) {
            offlineSong = listUnCompletedSong.get(i);
            if (TextUtils.equals(offlineSong.sid, sid)) {
                return offlineSong;
            }
        }
        return null;
    }

    /**
     * 更新下载状态
     */
    public void updateSong(OfflineSong song, int offlineType) {
        // Copies the new state into the matching uncompleted entry, then posts the serialized song
        // as a state-change event.
        updateOfflineSongsState(song);

        Bundle bundle = new Bundle();
        bundle.putString("key_offline_song_state_change", StringUtils.objectToString(song));
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_DOWNLOAD_STATE_CHANGE, bundle));
    }

    private void updateOfflineSongsState(OfflineSong song) {
        if (song == null) {
            return;
        }
        // indexOf matches by OfflineSong.equals; a song not in the uncompleted list returns early
        // and its state is not copied.
        int position = listUnCompletedSong.indexOf(song);
        if (position == -1) {
            return;
        }
        if (position >= listUnCompletedSong.size()) {
            return;
        }
        OfflineSong offlineSong = listUnCompletedSong.get(position);
        offlineSong.state = song.state;
    }

    public void updateCurrentDownloadState(boolean isDownloading) {
        // Three outcomes: downloading with 3 pending gives RUNNING, not downloading with 3 pending
        // gives PAUSING, and an empty or null list gives COMPLETED whatever the flag. Listeners
        // are notified on every call, even when the state is unchanged.
        if (isDownloading && listUnCompletedSong != null && !listUnCompletedSong.isEmpty()) {
            downloadState = STATE_DOWNLOAD_RUNNING;
            if (downloadStateListenerList != null) {
                for (DownloadStateListener downloadStateListener : downloadStateListenerList) {
                    downloadStateListener.onStateChange(STATE_DOWNLOAD_RUNNING);
                }
            }
        } else if (!isDownloading && listUnCompletedSong != null && !listUnCompletedSong.isEmpty()) {
            downloadState = STATE_DOWNLOAD_PAUSING;
            if (downloadStateListenerList != null) {
                for (DownloadStateListener downloadStateListener : downloadStateListenerList) {
                    downloadStateListener.onStateChange(STATE_DOWNLOAD_PAUSING);
                }
            }
        } else {
            downloadState = STATE_DOWNLOAD_COMPLETED;
            if (downloadStateListenerList != null) {
                for (DownloadStateListener downloadStateListener : downloadStateListenerList) {
                    downloadStateListener.onStateChange(STATE_DOWNLOAD_COMPLETED);
                }
            }
            if (offlineSuccess != null) {
                offlineSuccess.offlineSuccess();
            }
        }
    }

    public int getCurrentDownloadState() {
        return downloadState;
    }

    public boolean isDownloading() {
        // The list check only guards the call; the answer comes from the downloader alone.
        if (douDownloader != null && listUnCompletedSong != null) {
            return douDownloader.isDownloading();
        }
        return false;
    }

    public void addDownloadStateListener(DownloadStateListener downloadStateListener) {
        if (downloadStateListenerList != null) {
            downloadStateListenerList.add(downloadStateListener);
        }
    }

    public void removeDownloadStateListener(DownloadStateListener downloadStateListener) {
        if (downloadStateListenerList != null && !downloadStateListenerList.isEmpty()) {
            downloadStateListenerList.remove(downloadStateListener);
        }
    }

    public void addOnDataUpdateListener(OnDataUpdateListener onDataUpdateListener) {
        if (onDataUpdateListenerList != null) {
            onDataUpdateListenerList.add(onDataUpdateListener);
        }
    }

    public void removeOnDataUpdateListener(OnDataUpdateListener onDataUpdateListener) {
        if (onDataUpdateListenerList != null) {
            onDataUpdateListenerList.remove(onDataUpdateListener);
        }
    }

    public interface DownloadStateListener {
        /**
         * 状态改变
         *
         * @param newState 状态改变
         */
        void onStateChange(int newState);
    }

    public interface OnDataUpdateListener {
        void onSongListUpdate();

        void onAlbumUpdate();

        void onUnCompletedSongUpdate();
    }

    public interface OfflineSuccess {
        void offlineSuccess();
    }

    /**
     * 关闭下载线程
     */
    public void shutDownDownload() {
        // The update loop exits at its next check, and any songs still waiting in
        // preCompletedSongs are not moved into the completed list.
        updateThreadRunning = false;
        if (douDownloader != null) {
            douDownloader.shutDown();
        }
        FMBus.getInstance().unregister(this);
    }

    /**
     * 暂停所有的下载任务
     */
    public void pauseAll() {
        if (douDownloader != null) {
            // Cleared so that a user-initiated pause is not undone by the next Wi-Fi event;
            // onEvent sets it again after this call when the pause came from the network.
            interruptByNet = false;
            douDownloader.pauseAll(listUnCompletedSong);
            updateCurrentDownloadState(isDownloading());
        }
    }

    /**
     * 在正在下载列表暂停
     */
    public void pauseSong(OfflineSong song) {
        douDownloader.pause(song.clone());
    }

    /**
     * 在正在下载列表中删除
     */
    public void removeSong(OfflineSong song) {
        deleteSong(song.clone());
        // Reloaded from the cache so the deleted song drops out of the list handed out by
        // getUnCompletedSongs.
        updateCurrentUnCompletedSongs();
    }

    /**
     * 在正在下载列表继续
     */
    public void resumeSong(OfflineSong song) {
        douDownloader.add(song.clone(), -2000);
    }

    public void addShareSongListToDownloadTask(Programme programme) {
        // Overwrites the caller's title and id with 112, the id that getOfflineShareSongs,
        // getUnOfflineShareSongs and deleteMyShareSongProgramme look up.
        programme.title = "我分享的歌曲歌单";
        programme.id = 112;
        addSongListToDownloadTask(programme);
    }

    /**
     * Returns 2 whether or not the song was null; the task runs asynchronously, so the return
     * comes before anything is cached.
     */
    public int addDQSong(Songs.Song song) {
        if (song != null) {
            List<OfflineSong> songs = new ArrayList<>();
            OfflineSong dqSong = new OfflineSong(song);
            dqSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
            songs.add(dqSong);
            new OfflineSongTask(songs).execute();
        }

        return 2;
    }

    public void addSingleSongList(List<OfflineSong> songs) {
        for (int i = 0; i < songs.size(); i++) {
            songs.get(i).songType = SongCacheHelper.IS_PROGRAMME_SONG;
        }
        new OfflineSongTask(songs).execute();
    }

    public int addDQSong(Songs.Song song, OfflineSuccess offlineSuccess) {
        if (song != null) {
            List<OfflineSong> songs = new ArrayList<>();
            OfflineSong dqSong = new OfflineSong(song);
            dqSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
            songs.add(dqSong);
            // Stored before the task starts, so it also applies to later completions from any
            // other source.
            this.offlineSuccess = offlineSuccess;
            new OfflineSongTask(songs).execute();
        }
        return 2;
    }

    public void addSongListToDownloadTask(Programme programme) {
        // programme.songs is dereferenced without a null check, and the programme is cached with
        // offline set to 1 before its songs are tagged and queued.
        final List<OfflineSong> songs = programme.songs;
        if (!songs.isEmpty()) {
            addSongList(programme);
            for (OfflineSong song : songs) {
                song.songType = SongCacheHelper.IS_PROGRAMME_SONG;
            }
            new OfflineSongTask(songs).execute();
        }
    }

    public void addAlbumToDownloadTask(Album album) {
        if (album != null && album.offlineSongs != null && !album.offlineSongs.isEmpty()) {
            List<OfflineSong> songs = album.offlineSongs;
            if (!songs.isEmpty()) {
                addAlbum(album);
                for (OfflineSong song : songs) {
                    song.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                }
                new OfflineSongTask(songs).execute();
            }
        }
    }

    public void addRedHeartSongsToDownloadTask(List<OfflineSong> songs) {
        if (songs != null && !songs.isEmpty()) {
            // Unlike the other entry points, red-heart songs keep their own songType.
            new OfflineSongTask(songs).execute();
        }
    }

    private void addAlbum(Album album) {
        if (album != null) {
            AlbumCacheHelper.insertOrUpdateCache(album);
            updateCurrentOfflineAlbums();
        }
    }

    private void addSongList(Programme programme) {
        if (programme != null) {
            programme.offline = 1;
            ProgrammeCacheHelper.insertOrUpdateCache(programme, false);
            updateCurrentOfflineProgramme();
        }
    }

    private void addSong(List<OfflineSong> songList) {
        if (songList != null && !songList.isEmpty()) {
            int songs = songList.size();
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < songs; i++) {
                ids.add(songList.get(i).sid);
            }
            // Splits the input by what the cache already holds. Example: inputs a, b and c where
            // only b is cached; offlineSongMap holds b and, after the loop, songMap holds a and c.
            Map<String, OfflineSong> offlineSongMap = SongDataTypeConverter.songListToSongMap(SongCacheHelper.getSongsById(ids));
            Map<String, OfflineSong> songMap = SongDataTypeConverter.songListToSongMap(songList);
            Iterator<Map.Entry<String, OfflineSong>> songIter = songMap.entrySet().iterator();
            while (songIter.hasNext()) {
                Map.Entry<String, OfflineSong> s = songIter.next();
                if (offlineSongMap.containsKey(s.getKey())) {
                    // Removing through the iterator avoids ConcurrentModificationException on the
                    // map being iterated.
                    songIter.remove();
                }
            }

            for (OfflineSong song : songMap.values()) {
                if (song.status == 0) {
                    song.state = 1;
                }
            }

            // Cached songs with status 0 have state 0 raised to 1 and are retagged as programme
            // songs, so re-adding a song that was previously taken offline queues it again.
            for (OfflineSong offlineSong : offlineSongMap.values()) {
                if (offlineSong.status == 0) {
                    if (offlineSong.state == 0) {
                        offlineSong.state = 1;
                    }
                    if (offlineSong.songType == SongCacheHelper.IS_NOT_PROGRAMME_SONG) {
                        offlineSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                    }
                }

            }

            List<OfflineSong> songs2Be = SongDataTypeConverter.songMapToSongList(songMap);
            List<OfflineSong> offlineSongs = SongDataTypeConverter.songMapToSongList(offlineSongMap);

            // New songs are inserted and the already-cached ones are updated, matching the split
            // above.
            SongCacheHelper.insertMultiIfNotExist(songs2Be);
            SongCacheHelper.updateMulti(offlineSongs, true);
        }
    }

    /**
     * 清除正在下载的队列
     */
    public void clearOffliningSongs() {
        // Pausing first stops the downloader before the songs are marked un-offline in the cache.
        if (isDownloading()) {
            pauseAll();
        }
        SongCacheHelper.updateSongsToUnOffline(getUnCompletedSongs());
        // Runs after the cache update so that programmes whose songs were all just cleared count
        // as empty.
        deleteSongListIfEmpty();
        updateCurrentUnCompletedSongs();
        updateCurrentDownloadState(isDownloading());
    }

    public void updateSong(OfflineSong song) {
        if (song != null) {
            List<OfflineSong> songList = new ArrayList<>();
            songList.add(song);
            SongCacheHelper.updateMulti(songList, true);
        }
    }

    /**
     * 如果有歌单的所有歌曲都被删除，需要删除这个歌单
     */
    private void deleteSongListIfEmpty() {
        // Matches are deleted from the cache and from the list, and the list is then reloaded from
        // the cache anyway when anything was deleted.
        Iterator<Programme> it = listOfflineProgramme.iterator();
        boolean delete = false;
        while (it.hasNext()) {
            Programme p = it.next();
            if (isProgrammeEmpty(p)) {
                ProgrammeCacheHelper.delete(p.id);
                it.remove();
                delete = true;
            }
        }
        if (delete) {
            updateCurrentOfflineProgramme();
        }
    }

    /**
     * 如果有专辑的所有歌曲都被删除，需要删除这个专辑
     */
    private void deleteAlbumIfEmpty() {
        Iterator<Album> it = listOfflineAlbums.iterator();
        boolean delete = false;
        while (it.hasNext()) {
            Album album = it.next();
            if (isAlbumEmpty(album)) {
                // The album id is a string here; Integer.parseInt throws NumberFormatException if
                // it is not numeric.
                AlbumCacheHelper.delete(Integer.parseInt(album.id));
                it.remove();
                delete = true;
            }
        }
        if (delete) {
            updateCurrentOfflineAlbums();
        }
    }

    /**
     * Returns true for a null programme, for no cached songs, or when every cached song has state
     * 0. Example: states 0, 0 and 2 return false at the third song.
     */
    public static boolean isProgrammeEmpty(Programme programmes) {
        if (programmes != null) {
            List<String> songIds = programmes.songIds;
            List<OfflineSong> songs = SongCacheHelper.getSongsById(songIds);
            if (songs == null || songs.isEmpty()) {
                return true;
            } else {
                for (OfflineSong song : songs) {
                    if (song.state != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true for a null album or an empty id list, and otherwise only when the cache has no
     * offline songs for those ids.
     */
    public static boolean isAlbumEmpty(Album album) {
        if (album != null) {
            List<String> ids = album.getIdListByIdStr();
            if (ids != null && !ids.isEmpty()) {
                List<OfflineSong> songs = SongCacheHelper.getOfflineSongsById(ids);
                if (songs == null || songs.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public void deleteAlbumAndSongs(int albumId, List<OfflineSong> offlineSongs) {
        // The album is deleted even when the song list is null or empty.
        deleteAlbum(albumId);
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            deleteSongs(offlineSongs);
        }
    }

    public void deleteProgrammeAndSongs(int programmeId, List<OfflineSong> offlineSongs) {
        deleteProgramme(programmeId);
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            deleteSongs(offlineSongs);
        }
    }

    public void deleteAlbum(int albumId) {
        AlbumCacheHelper.delete(albumId);
        updateCurrentOfflineAlbums();
    }

    public void deleteProgramme(int programmeId) {
        ProgrammeCacheHelper.delete(programmeId);
        updateCurrentOfflineProgramme();
    }

    /**
     * 删除一首歌
     */
    public void deleteSong(OfflineSong offlineSong) {
        if (offlineSong != null) {
            List<OfflineSong> offlineSongs = new ArrayList<>();
            offlineSongs.add(offlineSong);
            deleteSongs(offlineSongs);
        }
    }

    public void deleteSongs(List<OfflineSong> songs) {
        if (songs != null && !songs.isEmpty()) {
            boolean isDownloading = false;
            // Pausing before the files are deleted stops the downloader while the songs are
            // removed; the queue is restarted only if it was running beforehand.
            if (isDownloading()) {
                isDownloading = true;
                pauseAll();
            }
            for (OfflineSong song : songs) {
                LogUtils.e(TAG, "deleteFile:sid:" + song.sid + "url:" + song.title + "localUrl" + song.localUrl);
                SongDeleter.deleteFile(context, song.sid, song.url, song.localUrl);
            }
            // The cache is updated before the empty-programme and empty-album checks below, so
            // those checks see the deletions.
            SongCacheHelper.updateSongsToUnOffline(songs);
            updateCurrentCompletedSongs();
            if (isDownloading) {
                updateCurrentUnCompletedSongs();
                updateCurrentDownloadState(isDownloading());
                // startDownload rereads the cache, so the restarted queue is built from the
                // updated song rows.
                startDownload();
            }
            deleteSongListIfEmpty();
            deleteAlbumIfEmpty();
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_NOTIFY));
        }
    }

    /**
     * 批量更新下载状态
     */
    private class OfflineSongTask extends SafeAsyncTask<Boolean> {
        private List<OfflineSong> offlineSongs;

        public OfflineSongTask(List<OfflineSong> offlineSongs) {
            this.offlineSongs = offlineSongs;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Uses the list as it was before these songs are written, so the first queued song can
            // briefly report the completed state and trigger offlineSuccess.
            updateCurrentDownloadState(isDownloading());
        }

        @Override
        public Boolean call() throws Exception {
            addSong(offlineSongs);
            return true;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            super.onSuccess(isSuccess);
            // add to download list on the thread that reads the queue
            updateCurrentUnCompletedSongs();
            startDownload();
        }
    }

    public void resumeDownloadTask() {
        // Same as startDownload: rebuilds the queue from the cache rather than resuming individual
        // songs.
        startDownload();
    }
}
