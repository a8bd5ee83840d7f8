/*
 * Starts playback of locally stored song lists by handing them to the PlaybackListManager held by
 * FMApp. Each call passes a placeholder SimpleProgramme with a fixed id and title, plus a
 * playback-list type constant. Most public switches come in pairs. One form takes an explicit
 * start position; the other asks getSongPosition, which reads the saved play-order preference. The
 * offline and share lists are loaded from a cache or a downloader manager first; if that list is
 * null or empty, a toast is shown and no switch happens. Red-heart lists are converted to
 * Songs.Song and sent through switchToOnLineProgramme; the other lists go through
 * switchToOfflineProgramme.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ProgrammeSwitchUtils {


    /**
     * The manager is fetched from FMApp on every call instead of being stored in a field.
     */
    private static PlaybackListManager getPlaybackListManager() {
        return FMApp.getFMApp().getPlaybackListManager();
    }

    /**
     * The title depends on the type: any type other than the two red-heart constants leaves it
     * empty. Both red-heart variants share placeholder id 111. The current time in milliseconds is
     * passed as the fourth argument to switchToOnLineProgramme.
     */
    private static void switchRedHeartProgramme(int position, int type, List<OfflineSong> offlineShareSongs, PlayActivityListener listener) {
        String title = "";
        switch (type) {
            case MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART:
                title = "红心歌曲";
                break;
            case MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE:
                title = "红心(离线)";
                break;
            default:
                break;
        }
        // switchToOnLineProgramme takes a list of Songs.Song, so the OfflineSong entries are
        // converted before the hand-off.
        List<Songs.Song> onlineSongs = Converter.convertOfflineSongListToSongList(offlineShareSongs);
        getPlaybackListManager().switchToOnLineProgramme(type, onlineSongs, position, System.currentTimeMillis(), getSimpleProgramme(111, title), listener);
    }

    /**
     * The caller's list and position are forwarded directly, without the null or empty check that
     * the offline variants perform.
     */
    public static void switchRedHeartOnlineProgramme(int position, List<OfflineSong> offlineShareSongs, PlayActivityListener listener) {
        switchRedHeartProgramme(position, MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART, offlineShareSongs, listener);
    }

    /**
     * The caller's position is used as given and is not compared with the size of the loaded list.
     */
    public static void switchRedHeartOfflineProgramme(int position, PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = SongCacheHelper.getCompletedRedHeartSongs();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            switchRedHeartProgramme(position, MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE, offlineShareSongs, listener);
        } else {
            Toaster.show("没有发现离线红心歌曲");
        }
    }

    /**
     * Same as the positioned overload, except that the start index comes from getSongPosition
     * using the list size.
     */
    public static void switchRedHeartOfflineProgramme(PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = SongCacheHelper.getCompletedRedHeartSongs();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            int songPosition = getSongPosition(MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE, offlineShareSongs.size());
            switchRedHeartProgramme(songPosition, MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE, offlineShareSongs, listener);
        } else {
            Toaster.show("没有发现离线红心歌曲");
        }
    }

    /**
     * Shared songs from the downloader manager play under placeholder id 112 with the
     * share-offline list type.
     */
    public static void switchShareSongProgramme(int position, PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = FMApp.getFMApp().getDownloaderManagerNew().getOfflineShareSongs();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            getPlaybackListManager().
                    switchToOfflineProgramme(offlineShareSongs, position,
                            getSimpleProgramme(112,
                                    "我分享的歌曲(离线)"), listener,
                            MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE);
        } else {
            Toaster.show("没有发现离线分享歌曲");
        }
    }

    public static void switchShareSongProgramme(PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = FMApp.getFMApp().getDownloaderManagerNew().getOfflineShareSongs();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            int songPosition = getSongPosition(MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE, offlineShareSongs.size());
            getPlaybackListManager().
                    switchToOfflineProgramme(offlineShareSongs, songPosition,
                            getSimpleProgramme(112,
                                    "我分享的歌曲(离线)"), listener,
                            MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE);
        } else {
            Toaster.show("没有发现离线分享歌曲");
        }
    }

    /**
     * Unlike the other switches, this one ignores the play-order preference. It shuffles the
     * returned list in place and always starts at index 0. The list plays under placeholder id
     * 114.
     */
    public static void switchPersonalMHz(PlayActivityListener listener) {
        List<OfflineSong> hMzOfflineSongs = FMApp.getFMApp().getDownloaderManagerMHz().getPersonalHMzOfflineSongs();
        if (hMzOfflineSongs != null && !hMzOfflineSongs.isEmpty()) {
            Collections.shuffle(hMzOfflineSongs);
            getPlaybackListManager().
                    switchToOfflineProgramme(hMzOfflineSongs, 0,
                            getSimpleProgramme(114,
                                    "我的私人 MHz(离线)"), listener,
                            MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE);
        } else {
            Toaster.show("没有发现离线私人兆赫歌曲");
        }
    }

    /**
     * All completed downloads from the database play under placeholder id 113 with the
     * all-songs-offline list type.
     */
    public static void switchAllSongProgramme(int position, PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = FMApp.getFMApp().getDownloaderManagerNew().getCompletedSongsFromDB();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            getPlaybackListManager().
                    switchToOfflineProgramme(offlineShareSongs, position,
                            getSimpleProgramme(113,
                                    "离线歌曲"), listener,
                            MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE);
        } else {
            Toaster.show("没有发现离线歌曲");
        }
    }

    public static void switchAllSongProgramme(PlayActivityListener listener) {
        List<OfflineSong> offlineShareSongs = FMApp.getFMApp().getDownloaderManagerNew().getCompletedSongsFromDB();
        if (offlineShareSongs != null && !offlineShareSongs.isEmpty()) {
            int songPosition = getSongPosition(MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE, offlineShareSongs.size());
            getPlaybackListManager().
                    switchToOfflineProgramme(offlineShareSongs, songPosition,
                            getSimpleProgramme(113,
                                    "离线歌曲"), listener,
                            MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE);
        } else {
            Toaster.show("没有发现离线歌曲");
        }
    }

    //0: FM 连播, 1: 随机播放
    private static int getSongPosition(int type, int size) {
        // The preference holder's instance is obtained before its static getOrder() is read.
        SharePreferenceForSongListPlayOrder.getInstance();
        // Order 0 always starts at the first song. Any other order picks a uniform random index in
        // [0, size); for example, size 5 gives a value from 0 to 4.
        if (SharePreferenceForSongListPlayOrder.getOrder() == 0) {
            return 0;
        } else if (size > 1) {
            Random random = new Random();
            return random.nextInt(size);
        }

        // With a non-zero order and size 1, index 0 is the only valid choice, which is why random
        // selection needs size above 1. Every caller passes a non-empty list's size.
        return 0;
    }


    /**
     * Builds a programme carrying only an id and a title, so the playback list has a label for
     * lists that come from no real programme.
     */
    private static SimpleProgramme getSimpleProgramme(int id, String title) {
        SimpleProgramme simpleProgramme = new SimpleProgramme();
        simpleProgramme.id = id;
        simpleProgramme.title = title;
        return simpleProgramme;
    }
}
