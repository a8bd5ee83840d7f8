/*
 * Holds the MHzCache table name and its column-name constants, and builds the CREATE TABLE
 * statement from them, so the column names are defined in one place.
 */
package com.talderex.radio.newdb.cache;

/**
 * MhzCache 是创建电台相关信息的表
 */

public class MhzCache {

    public static final String TABLE_NAME = "MHzCache";
    public static final String id = "id";
    public static final String songs_count = "songs_count";
    public static final String title = "title";
    public static final String cover = "cover";
    public static final String song_ids = "song_ids";
    public static final String update_time = "update_time";

    /**
     * Yields CREATE TABLE MHzCache(id INTEGER PRIMARY KEY NOT NULL, ..., update_time LONG NOT
     * NULL). No column has a DEFAULT, so an insert that leaves out any non-key column fails the
     * NOT NULL check.
     */
    public String getCreateTableStatement() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(id).append(" INTEGER PRIMARY KEY").append(" NOT NULL,")
                .append(songs_count).append(" INTEGER").append(" NOT NULL,")
                .append(title).append(" TEXT").append(" NOT NULL,")
                .append(cover).append(" TEXT").append(" NOT NULL,")
                .append(song_ids).append(" TEXT").append(" NOT NULL,")
                .append(update_time).append(" LONG").append(" NOT NULL").append(")");
        return builder.toString();
    }
}
