package com.talderex.radio.utils;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.newview.utils.QQMusicUtil;

import java.util.ArrayList;
import java.util.List;

public class IsAvailableSongUtils {
    /**
     * Status 0 is the only value treated as available.
     */
    private static final int STATUS_AVAILABLE = 0;
    public static final int NO_SONG_AVAILABLE = -1;

    /**
     * Returns the index of the first song whose status is 0, or NO_SONG_AVAILABLE (-1) when the
     * list is null, empty or has none; a null element throws.
     */
    public static int getFirstAvailableSongPosition(List<Songs.Song> subSonglist) {
        if (subSonglist == null) {
            return NO_SONG_AVAILABLE;
        }
        int count = subSonglist.size();
        for (int y = 0; y < count; y++) {
            Songs.Song s = subSonglist.get(y);
            if (isAvailableSong(s)) {
                return y;
            }
        }
        return NO_SONG_AVAILABLE;
    }

    public static boolean isAvailableSong(Songs.Song song) {
        if (song.status == STATUS_AVAILABLE) {
            return true;
        }
        return false;
    }

    public static boolean isAvailableSong(int subSonglistIndex, List<Songs.Song> subSonglist) {
        // The index must be within range, since get throws before any status check; a null entry
        // yields false.
        if (subSonglist != null && subSonglist.get(subSonglistIndex) != null &&
                subSonglist.get(subSonglistIndex).status == STATUS_AVAILABLE) {
            return true;
        }
        return false;
    }

    /**
     * Keeps input order; a QQ music song is kept only while isSuperGreenVip holds, whatever its
     * status, and any other song is kept by status; a null list throws.
     */
    public static List<Songs.Song> getAvailableSongs(List<Songs.Song> songs) {
        List<Songs.Song> filteredSongs = new ArrayList<>();
        for (Songs.Song song : songs) {
            if (QQMusicUtil.isQQMusic(song)) {
                if (QQMusicUtil.isSuperGreenVip()) {
                    filteredSongs.add(song);
                }
            } else {
                if (isAvailableSong(song)) {
                    filteredSongs.add(song);
                }
            }
        }
        return filteredSongs;
    }
}
