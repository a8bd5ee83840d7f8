/*
 * Classifies songs by status code and subtype, and tells whether an album holds any song of normal
 * status.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.apimodel.Songs.Song;
import com.talderex.radio.apimodel.album.Album;

import java.util.List;

public class SongUtils {

    public static final int STATUS_SONG_NORMAL = 0;
    public static final int STATUS_SONG_NO_COPYRIGHT = 1;
    public static final int STATUS_SONG_NO_CONTENT = 2;

    /**
     * Only status 0 counts as normal; 1, 2 and any other value return false. The song must not be
     * null, because its field is read directly.
     */
    public static boolean checkSong(Song song) {
        if (song.status == STATUS_SONG_NORMAL) {
            return true;
        }
        return false;
    }

    public static boolean isAd(Song song) {
        if (song.subtype == null) {
            return false;
        }
        // Upper-casing first makes both "t" and "T" match; a null subtype is never an ad.
        if (!song.subtype.toUpperCase().equals("T")) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first normal song; a null album, a null song list or an empty one all give
     * false.
     */
    public static boolean hasAvailableSong(Album album) {
        if (album == null) {
            return false;
        }
        List<Song> songList = album.songList;
        if (songList == null) {
            return false;
        }
        if (songList.isEmpty()) {
            return false;
        }
        boolean hasNormalSong = false;
        for (Song song : songList) {
            if (SongUtils.checkSong(song)) {
                hasNormalSong = true;
                break;
            }
        }
        return hasNormalSong;
    }
}
