/*
 * Defines the SongListCache table as one constant per column name, plus a method that assembles
 * the CREATE TABLE statement from those constants. Each row is keyed by an INTEGER id and has 25
 * more columns, all declared NOT NULL: creator details, counts, flags, text, images and song_ids.
 */
package com.talderex.radio.newdb.cache;

/**
 * ProgrammeCache 是创建歌单相关信息的表
 */

public class ProgrammeCache {

    public static final String TABLE_NAME = "SongListCache";
    public static final String id = "id";//歌单 id
    public static final String description = "description";//描述
    public static final String collected_count = "collected_count"; //收藏数
    public static final String creator_url = "creator_url";//创建者个人中心的链接
    public static final String creator_picture = "creator_picture";//创建者头像
    public static final String creator_id = "creator_id";//创建者用户 id
    public static final String creator_name = "creator_name";//创建者昵称
    public static final String created_time = "created_time";//创建时间
    public static final String rec_reason = "rec_reason";//描述推荐理由
    public static final String duration = "duration";//songs 总时长
    /**
     * can_collect, can_play, is_collected, show_hidden and offline are created as INTEGER columns.
     * SQLite has no boolean type, so these flags are stored as numbers.
     */
    public static final String can_collect = "can_collect";//能否收藏
    public static final String can_play = "can_play";  //能否播放
    /**
     * count and songs_count are separate columns in the created table. Writing one does not fill
     * the other, and both need a value on insert.
     */
    public static final String count = "count";//曲目总数
    public static final String songs_count = "songs_count";//曲目总数
    public static final String title = "title";
    public static final String cover = "cover";
    public static final String is_collected = "is_collected";//收藏
    public static final String show_hidden = "show_hidden";
    public static final String type = "type";
    /**
     * updated_time and update_time are different columns. updated_time is created as TEXT and
     * update_time as LONG, so the constant must match the type being stored.
     */
    public static final String updated_time = "updated_time";
    public static final String brand_logo = "brand_logo";
    public static final String brand_bg_left = "brand_bg_left";
    public static final String brand_bg_right = "brand_bg_right";

    public static final String song_ids = "song_ids";
    public static final String offline = "offline";
    public static final String update_time = "update_time";

    /**
     * Appends each constant with its type and NOT NULL, in declaration order. Only the last column
     * ends with ")" instead of a comma, so adding a column after update_time means moving that
     * closing part. No column has a DEFAULT, so an insert that leaves out any of the 25 non-key
     * columns fails. The LONG type names, on duration and update_time, get numeric affinity in
     * SQLite.
     */
    public String getCreateTableStatement() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(id).append(" INTEGER PRIMARY KEY").append(" NOT NULL,")
                .append(description).append(" TEXT").append(" NOT NULL,")
                .append(collected_count).append(" INTEGER").append(" NOT NULL,")
                .append(creator_url).append(" TEXT").append(" NOT NULL,")
                .append(creator_picture).append(" TEXT").append(" NOT NULL,")
                .append(creator_id).append(" TEXT").append(" NOT NULL,")
                .append(creator_name).append(" TEXT").append(" NOT NULL,")
                .append(created_time).append(" TEXT").append(" NOT NULL,")
                .append(rec_reason).append(" TEXT").append(" NOT NULL,")
                .append(duration).append(" LONG").append(" NOT NULL,")
                .append(can_collect).append(" INTEGER").append(" NOT NULL,")
                .append(can_play).append(" INTEGER").append(" NOT NULL,")
                .append(count).append(" INTEGER").append(" NOT NULL,")
                .append(songs_count).append(" INTEGER").append(" NOT NULL,")
                .append(title).append(" TEXT").append(" NOT NULL,")
                .append(cover).append(" TEXT").append(" NOT NULL,")
                .append(is_collected).append(" INTEGER").append(" NOT NULL,")
                .append(show_hidden).append(" INTEGER").append(" NOT NULL,")
                .append(type).append(" INTEGER").append(" NOT NULL,")
                .append(updated_time).append(" TEXT").append(" NOT NULL,")
                .append(brand_logo).append(" TEXT").append(" NOT NULL,")
                .append(brand_bg_left).append(" TEXT").append(" NOT NULL,")
                .append(brand_bg_right).append(" TEXT").append(" NOT NULL,")
                .append(song_ids).append(" TEXT").append(" NOT NULL,")
                .append(offline).append(" INTEGER").append(" NOT NULL,")
                .append(update_time).append(" LONG").append(" NOT NULL").append(")");


        return builder.toString();
    }
}
