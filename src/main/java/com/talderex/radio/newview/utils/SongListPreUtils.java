/*
 * Persists the song-list player's state in shared preferences: the play list, its shuffled copy,
 * the current song, the play order, a PlayList state object, the private-channel song list and a
 * cached channel. Lists go through SharedPreferenceUtils.setDataList and getDataList with a Gson
 * TypeToken. Single objects are stored as Gson JSON strings under their own key, and the play
 * order is delegated to SharePreferenceForSongListPlayOrder. Every save ignores null, so passing
 * null never erases a stored value.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.CacheChannel;
import com.talderex.radio.apimodel.Songs.Song;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class SongListPreUtils {
    /**
     * Each save, clear and get trio below shares one of these keys, so renaming a key makes values
     * saved under the old name unreachable.
     */
    private static final String PRE_KEY_SONG_LIST = "pre_key_song_list";
    private static final String PRE_KEY_RANDOM_SONG_LIST = "pre_key_random_song_list";
    private static final String PRE_KEY_CURRENT_SONG = "pre_key_current_song";
    private static final String PRE_KEY_PLAY_LIST = "pre_key_play_list";
    private static final String PRE_KEY_CHANNEL_SONG_LIST = "pre_key_channel_song_list";
    private static final String PRE_KEY_CACHE_CHANNEL = "pre_key_cache_channel";

    /**************************************
     *                               *
     *         播放列表                  *
     *                               *
     ***************************************/
    // 初始保存
    public static void savePlaySongList(List<Song> songList) {
        // An empty list is still written; only null is skipped.
        if (songList == null) {
            return;
        }
        SharedPreferenceUtils.setDataList(PRE_KEY_SONG_LIST, songList);
    }

    public static void clearPlaySongList() {
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_SONG_LIST, null);
    }

    public static List<Song> getPlaySongList() {
        // The anonymous TypeToken subclass captures List<Song> as a run-time Type for getDataList,
        // which a plain class literal cannot express because of erasure; the cast to List<Song> is
        // unchecked.
        return (List<Song>) SharedPreferenceUtils.getDataList(PRE_KEY_SONG_LIST, new TypeToken<List<Song>>(){}.getType());
    }

    /**************************************
     *                               *
     *         随机播放列表                  *
     *                               *
     ***************************************/
    public static void saveRandomSongList(List<Song> songList) {
        if (songList == null) {
            return;
        }
        SharedPreferenceUtils.setDataList(PRE_KEY_RANDOM_SONG_LIST, songList);
    }

    public static void clearRandomSongList() {
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_RANDOM_SONG_LIST, null);
    }

    public static List<Song> getRandomSongList() {
        // The shuffled order is stored under its own key, separate from the main list, so clearing
        // one leaves the other in place.
        return (List<Song>) SharedPreferenceUtils.getDataList(PRE_KEY_RANDOM_SONG_LIST, new TypeToken<List<Song>>(){}.getType());
    }

    /**************************************
     *                               *
     *         当前播放的Song                  *
     *                               *
     ***************************************/
    public static void saveCurrentSong(Song song) {
        // The whole Song is stored as one JSON string, so a later getCurrentSong returns a new
        // instance built from it, not the object passed in.
        if (song == null) {
            return;
        }
        Gson gson = new Gson();
        String currentSongStr = gson.toJson(song);
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_CURRENT_SONG, currentSongStr);
    }

    public static void clearCurrentSong() {
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_CURRENT_SONG, null);
    }

    public static Song getCurrentSong() {
        // A missing value yields null without touching Gson; otherwise the stored JSON is parsed
        // back into a Song.
        String currentSongStr = SharedPreferenceUtils.getString(FMApp.getFMApp(), PRE_KEY_CURRENT_SONG, null);
        if (currentSongStr == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(currentSongStr, Song.class);
    }

    /**************************************
     *                               *
     *         播放顺序                   *
     *                               *
     ***************************************/
    public static void savePlayOrder(int order) {
        // The write is skipped when the stored order already equals the new one, so repeating the
        // same value costs only a read.
        if (getPlayOrder() == order) {
            return;
        }
        SharePreferenceForSongListPlayOrder.setOrder(order);
    }

    public static int getPlayOrder() {
        return SharePreferenceForSongListPlayOrder.getOrder();
    }

    // Play order 1 is random
    public static boolean isRandomOrder() {
        return getPlayOrder() == 1;
    }

    /**************************************
     *                               *
     *         播放状态                   *
     *                               *
     ***************************************/
    public static void savePlayList(PlayList playList) {
        // Uses the same JSON-string pattern as the current song; a null PlayList leaves the
        // previous state in place.
        if (playList == null) {
            return;
        }
        Gson gson = new Gson();
        String playListStr = gson.toJson(playList);
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_PLAY_LIST, playListStr);
    }

    public static PlayList getPlayList() {
        String playListStr = SharedPreferenceUtils.getString(FMApp.getFMApp(), PRE_KEY_PLAY_LIST, null);
        if (playListStr == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(playListStr, PlayList.class);
    }

    /**************************************
     *                               *
     *         私人频道列表                  *
     *                               *
     ***************************************/
    public static void saveChannelSongList(List<Song> songList) {
        if (songList == null) {
            return;
        }
        SharedPreferenceUtils.setDataList(PRE_KEY_CHANNEL_SONG_LIST, songList);
    }

    public static LinkedList<Song> getChannelSongList() {
        // Reads through getDataLinkedList with a LinkedList TypeToken, and the cast relies on that
        // call returning a LinkedList.
        return (LinkedList<Song>) SharedPreferenceUtils.getDataLinkedList(PRE_KEY_CHANNEL_SONG_LIST, new TypeToken<LinkedList<Song>>() {
        }.getType());
    }

    /**************************************
     *                               *
     *         缓存私人频道                  *
     *                               *
     ***************************************/
    public static void saveCacheChannel(CacheChannel channel) {
        // Uses the same JSON-string pattern; a null channel leaves the stored one untouched.
        if (channel == null) {
            return;
        }
        Gson gson = new Gson();
        String currentSongStr = gson.toJson(channel);
        SharedPreferenceUtils.putString(FMApp.getFMApp(), PRE_KEY_CACHE_CHANNEL, currentSongStr);
    }

    public static CacheChannel getCacheChannel() {
        String currentSongStr = SharedPreferenceUtils.getString(FMApp.getFMApp(), PRE_KEY_CACHE_CHANNEL, null);
        if (currentSongStr == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(currentSongStr, CacheChannel.class);
    }

}
