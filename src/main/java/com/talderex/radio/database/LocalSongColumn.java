/*
 * Column names for a local song's media ids, added to SongColumn.
 */
package com.talderex.radio.database;

public interface LocalSongColumn extends SongColumn {
    public static final String LOCAL_SONG_ID = "local_song_id";
    public static final String LOCAL_ALBUM_ID = "local_album_id";
}
