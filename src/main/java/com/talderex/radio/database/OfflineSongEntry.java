package com.talderex.radio.database;

import android.provider.BaseColumns;

/**
 * Columns of the offline song tables: every column DBUtils.songToValues and offlineSongToValues write.
 */
public abstract class OfflineSongEntry implements BaseColumns, SongColumn {

    /**
     * Returns only the column list, without parentheses, so callers can append columns and constraints.
     */
    public static String getCreateTableString() {
        return "_id INTEGER PRIMARY KEY,sid TEXT NOT NULL,ssid TEXT,aid TEXT,title TEXT,album TEXT,picture TEXT,"
                + "artist TEXT,url TEXT,company TEXT,rating_avg FLOAT,length INTEGER,sub_type TEXT,"
                + "public_time TEXT,kbps TEXT,album_title TEXT,like INTEGER,offline INTEGER,update_time LONG,"
                + "local_url TEXT,download_size LONG,total_size LONG,state INTEGER,status INTEGER,"
                + "comment TEXT,alert_msg TEXT";
    }
}
