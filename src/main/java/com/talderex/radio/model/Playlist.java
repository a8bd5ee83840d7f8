package com.talderex.radio.model;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Songs;

import java.io.IOException;
import java.util.List;

/**
 * A source of songs for the older player service: the online channel list or the offline songs.
 */
public interface Playlist {

    boolean empty();

    Songs.Song getNextSong();

    /**
     * Asks for a new list; the service hands what it gets to update().
     */
    Songs require(PlaylistParam param, boolean autoplay) throws ApiError, IOException;

    void update(List<Songs.Song> newPlaylist);

    /**
     * Reports a song as played for playTime milliseconds.
     */
    void played(Songs.Song song, int playTime, int channel, int prevKbps);

    boolean isOffline();

    void stop();
}
