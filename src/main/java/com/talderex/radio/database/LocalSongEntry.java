/*
 * Shared schema pieces for tables that hold LocalSong rows.
 */
package com.talderex.radio.database;

import android.provider.BaseColumns;

public abstract class LocalSongEntry implements BaseColumns, LocalSongColumn {
    /**
     * local_song_id must stay at position 11 and local_album_id at 12, where
     * DBUtils.localSongFromCursor reads them.
     */
    public static final String[] PROJECTION = {
            "sid",
            "ssid",
            "update_time",
            "artist",
            "album_title",
            "title",
            "like",
            "picture",
            "url",
            "aid",
            "kbps",
            LocalSongColumn.LOCAL_SONG_ID,
            LocalSongColumn.LOCAL_ALBUM_ID,
    };

    /**
     * Returns only the column definitions, without parentheses, so a caller wraps them and may
     * append table constraints, as MatchedSongContract does with unique(sid).
     */
    public static String getCreateTableString() {
        return "_id INTEGER PRIMARY KEY,sid TEXT NOT NULL,ssid TEXT,aid TEXT,title TEXT,album TEXT,picture TEXT,"
                + "artist TEXT,url TEXT NOT NULL,company TEXT,rating_avg FLOAT,length INTEGER,sub_type TEXT,"
                + "public_time TEXT,kbps TEXT,album_title TEXT,like INTEGER,offline INTEGER,update_time LONG,"
                + "status INTEGER,comment TEXT,alert_msg TEXT"
                + "," + LOCAL_ALBUM_ID + " LONG,"
                + LOCAL_SONG_ID + " LONG";
    }
}
