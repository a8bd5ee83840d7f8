/*
 * Holds the column names and the SQL for the song cache table and two FTS4 full-text search
 * tables. It also builds an INSERT…SELECT that fills the search table from the main table. The
 * names are static constants that other helpers use to build SQL, and the schema builders are
 * instance methods.
 */
package com.talderex.radio.newdb.cache;

public class SongCache {

    /**
     * Names of the main table, the general search table and the offline search table.
     */
    public static final String TABLE_NAME = "SongCache";
    public static final String TABLE_NAME_SEARCH = "SongCacheSearch";
    public static final String TABLE_NAME_OFFLINE_SEARCH = "OfflineSongCacheSearch";

    /**
     * Each column constant's value equals its field name, so SQL built from these fields matches
     * the table created below.
     */
    public static final String sid = "sid";
    public static final String status = "status";
    public static final String picture = "picture";
    public static final String alert_msg = "alert_msg";
    public static final String albumtitle = "albumtitle";
    public static final String singers = "singers";
    public static final String file_ext = "file_ext";
    public static final String like = "like";
    public static final String album = "album";
    public static final String ver = "ver";
    public static final String ssid = "ssid";
    public static final String title = "title";
    public static final String url = "url";
    public static final String artist = "artist";
    public static final String item_info_comment = "item_info_comment";
    public static final String item_info_created_time = "item_info_created_time";
    public static final String subtype = "subtype";
    public static final String length = "length";
    public static final String aid = "aid";
    public static final String sha256 = "sha256";
    public static final String kbps = "kbps";
    public static final String download_state = "download_state";
    public static final String download_size = "download_size";
    public static final String total_size = "total_size";
    public static final String local_url = "local_url";
    public static final String song_type = "song_type";
    public static final String update_time = "update_time";
    public static final String update_time_in_server = "update_time_in_server";
    public static final String offline_time = "offline_time";
    public static final String offline_order = "offline_order";

    public static final String release_id = "release_id";
    public static final String release_ssid = "release_ssid";
    public static final String release_link = "release_link";

    public static final String partner_sources = "partner_sources";
    public static final String all_play_sources = "all_play_sources";





    /**
     * sid is the integer primary key. Every column is NOT NULL except partner_sources and
     * all_play_sources, so an insert must supply all the others. LONG is not one of SQLite's
     * listed type names, so under the affinity rules those columns get NUMERIC affinity, and
     * millisecond times are still stored as integers.
     */
    public String getCreateTableStatement() {
        return "CREATE TABLE " + TABLE_NAME + " ("
                + sid + " INTEGER PRIMARY KEY NOT NULL,"
                + status + " INTEGER NOT NULL,"
                + picture + " TEXT NOT NULL,"
                + alert_msg + " TEXT NOT NULL,"
                + albumtitle + " TEXT NOT NULL,"
                + singers + " TEXT NOT NULL,"
                + file_ext + " TEXT NOT NULL,"
                + like + " TEXT NOT NULL,"
                + album + " TEXT NOT NULL,"
                + ver + " INTEGER NOT NULL,"
                + ssid + " TEXT NOT NULL,"
                + title + " TEXT NOT NULL,"
                + url + " TEXT NOT NULL,"
                + artist + " TEXT NOT NULL,"
                + item_info_comment + " TEXT NOT NULL,"
                + item_info_created_time + " TEXT NOT NULL,"
                + subtype + " TEXT NOT NULL,"
                + length + " INTEGER NOT NULL,"
                + aid + " TEXT NOT NULL,"
                + sha256 + " TEXT NOT NULL,"
                + kbps + " TEXT NOT NULL,"
                + download_state + " INTEGER NOT NULL,"
                + download_size + " INTEGER NOT NULL,"
                + total_size + " INTEGER NOT NULL,"
                + local_url + " TEXT NOT NULL,"
                + song_type + " INTEGER NOT NULL,"
                + update_time + " LONG NOT NULL,"
                + update_time_in_server + " LONG NOT NULL,"
                + offline_time + " LONG NOT NULL,"
                + offline_order + " LONG NOT NULL,"

                + release_id + " TEXT NOT NULL,"
                + release_ssid + " TEXT NOT NULL,"
                + release_link + " TEXT NOT NULL,"
                + partner_sources + " TEXT,"
                + all_play_sources + " TEXT"
                + ")";
    }

    /**
     * FTS4 ignores column types and constraints, so in this table every column holds text and the
     * INTEGER PRIMARY KEY NOT NULL does not make sid a rowid alias. The last item passes the mmicu
     * tokenizer option to FTS4.
     */
    public String getCreateSearchTableStatement() {
        return "CREATE VIRTUAL TABLE " + TABLE_NAME_SEARCH
                + " USING fts4 ("
                + sid + " INTEGER PRIMARY KEY NOT NULL,"
                + like + " TEXT NOT NULL,"
                + title + " TEXT NOT NULL,"
                + pinyin_title + " TEXT NOT NULL,"
                + artist + " TEXT NOT NULL,"
                + pinyin_artist + " TEXT NOT NULL, "
                + "tokenize=mmicu)";
    }

    /**
     * Same layout as the general search table, minus the like column.
     */
    public String getCreateOfflineSearchTableStatement() {
        return "CREATE VIRTUAL TABLE " + TABLE_NAME_OFFLINE_SEARCH
                + " USING fts4 ("
                + sid + " INTEGER PRIMARY KEY NOT NULL,"
                + title + " TEXT NOT NULL,"
                + pinyin_title + " TEXT NOT NULL,"
                + artist + " TEXT NOT NULL,"
                + pinyin_artist + " TEXT NOT NULL, "
                + "tokenize=mmicu)";
    }

    /**
     * Copies sid, like, title and artist for every SongCache row into the search table. The pinyin
     * columns get no value from this statement, and each run appends rows again.
     */
    public String getInsertSearchStatement() {
        return "INSERT INTO " + TABLE_NAME_SEARCH
         + " (" + sid + "," + like + "," + title + "," + artist + ")"
         + " SELECT " + sid + "," + like  + ","
         + title + "," + artist
         + " FROM " + TABLE_NAME;
    }

    /**
     * These constants are declared after the methods that use them. Being compile-time string
     * constants, they are inlined, so the forward use is legal.
     */
    public static final String pinyin_artist = "pinyin_artist";
    public static final String pinyin_title = "pinyin_title";

}
