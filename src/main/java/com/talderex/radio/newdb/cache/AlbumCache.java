/*
 * Holds the column names of the album cache table and builds its CREATE TABLE statement.
 * FMDatabase runs that statement on a fresh install and in the version 4 upgrade. AlbumCacheHelper
 * uses the same constants to write and read rows, so changing a constant's value changes the SQL
 * in both places.
 */
package com.talderex.radio.newdb.cache;

import com.talderex.radio.utils.LogUtils;

public class AlbumCache {
    public static final String TABLE_NAME = "AlbumCache";

    /**
     * Stored as INTEGER PRIMARY KEY, so each album id appears at most once, and the helper binds
     * and compares it as a number.
     */
    public static final String id   = "id";
    public static final String ssid   = "ssid";
    public static final String title   = "title";
    public static final String picture   = "picture";
    public static final String reviews_count   = "reviews_count";
    public static final String reviews_url   = "reviews_url";
    public static final String public_time   = "public_time";
    public static final String intro   = "intro";
    public static final String link   = "link";
    public static final String publisher   = "publisher";
    public static final String media   = "media";
    public static final String ean   = "ean";
    public static final String collect_count   = "collect_count";
    public static final String discs   = "discs";
    /**
     * Holds a boolean as 1 or 0, and AlbumCacheHelper reads only 1 as true.
     */
    public static final String collected   = "collected";
    public static final String release_type   = "release_type";

    //评级
    public static final String rating_count   = "rating_count";
    public static final String rating_max  = "rating_max";
    public static final String rating_value  = "rating_value";

    public static final String singers_json   = "singers_json";
    public static final String song_ids   = "song_ids";
    /**
     * Milliseconds from System.currentTimeMillis. It is written on every insert and update and
     * used to list offline albums newest first.
     */
    public static final String update_time   = "update_time";

    private String TAG = getClass().getName();
    /**
     * Every column is NOT NULL with no default, so an insert must supply all 22 values and none
     * may be null. LONG is not one of SQLite's named types, so by SQLite's type-name rules
     * update_time gets numeric affinity. Each call also writes a debug log.
     */
    public String getCreateTableStatement() {
        String tag = "getCreateTableStatement()->唱片表被创建";
        LogUtils.d(TAG, tag);
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE ").append("TABLE ")
                .append(TABLE_NAME).append('(')
                .append(id).append(" INTEGER PRIMARY KEY NOT NULL,")
                .append(ssid).append(" TEXT NOT NULL,")
                .append(title).append(" TEXT NOT NULL,")
                .append(picture).append(" TEXT NOT NULL,")
                .append(reviews_count).append(" TEXT NOT NULL,")
                .append(reviews_url).append(" TEXT NOT NULL,")
                .append(public_time).append(" TEXT NOT NULL,")
                .append(intro).append(" TEXT NOT NULL,")
                .append(link).append(" TEXT NOT NULL,")
                .append(publisher).append(" TEXT NOT NULL,")
                .append(media).append(" TEXT NOT NULL,")
                .append(ean).append(" TEXT NOT NULL,")
                .append(collect_count).append(" TEXT NOT NULL,")
                .append(discs).append(" TEXT NOT NULL,")
                .append(collected).append(" INTEGER NOT NULL,")
                .append(release_type).append(" TEXT NOT NULL,")
                .append(rating_count).append(" TEXT NOT NULL,")
                .append(rating_max).append(" TEXT NOT NULL,")
                .append(rating_value).append(" TEXT NOT NULL,")
                .append(singers_json).append(" TEXT NOT NULL,")
                .append(song_ids).append(" TEXT NOT NULL,")
                .append(update_time).append(" LONG NOT NULL)");
        return sql.toString();
    }
}
