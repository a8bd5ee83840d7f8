/*
 * Stores and reads MHz entries in the MHzCache table through the shared FMDatabase, keeping each
 * entry's songs as one "|"-joined string of song ids. insert and update both take the entry plus
 * its offline songs: they derive the song count and id string from that list and stamp
 * update_time. get reads a row back into an MHz and splits the id string into a list.
 * getOfflineSongsByMHzId checks that the entry exists, loads it and hands its id list to
 * SongCacheHelper. delete removes one entry, and clear empties the table.
 */
package com.talderex.radio.newdb.cache;

import android.content.ContentValues;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.FMDatabase;
import com.talderex.radio.utils.LogUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.Arrays;
import java.util.List;

public class MHzCacheHelper {

    private static String TAG = "MHzCacheHelper";

    private static FMDatabase getFMDatabase() {
        Context context = FMApp.getFMApp();
        return FMDatabase.getInstance(context);

    }

    /**
     * The only song type getSongsByMHzId answers; any other type yields null.
     */
    private static final int SONG_TYPE_OFFLINE = 1;

    /**
     * 插入缓存
     */
    public static void insert(MHz mhz, List<OfflineSong> offlineSongs) {
        // A null entry is ignored. insert writes a new row without calling isExist first.
        if (mhz == null) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append("MHzCache")
                .append(" (")
                .append("id").append(", ")
                .append("songs_count").append(", ")
                .append("title").append(", ")
                .append("cover").append(", ")
                .append("song_ids").append(", ")
                .append("update_time").append(")").append("VALUES(?,?,?,?,?,?)");

        SQLiteDatabase db = getFMDatabase().getWritableDatabase();

        SQLiteStatement statement = db.compileStatement(sql.toString());

        statement.clearBindings();
        statement.bindLong(1, mhz.id);
        // The count comes from the songs passed in, not from mhz.songsCount, so a null or empty
        // list stores 0.
        statement.bindLong(2, offlineSongs == null ? 0 : offlineSongs.size());
        statement.bindString(3, mhz.title);
        statement.bindString(4, mhz.cover);
        // Ids are stored in list order, and an empty or null list stores an empty string.
        statement.bindString(5, getFormatIds(offlineSongs));
        statement.bindLong(6, System.currentTimeMillis());

        statement.executeInsert();
        statement.close();
        String tag = "插入缓存";
        LogUtils.e(TAG, tag);
    }


    /**
     * 更新缓存
     * 若更新缓存时，由于缓存信息更新，例如标题改变，而歌曲未改变，需要update
     * 若更新缓存内歌曲时，由于缓存歌曲更新，需要update
     * 因此每次更新都要update缓存时间戳
     */
    public static void update(MHz mhz, List<OfflineSong> offlineSongs) {
        if (mhz == null) {
            return;
        }
        SQLiteDatabase db = getFMDatabase().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", mhz.id);
        values.put("songs_count", offlineSongs == null ? 0 : offlineSongs.size());
        values.put("title", mhz.title);
        values.put("cover", mhz.cover);
        values.put("song_ids", getFormatIds(offlineSongs));
        values.put("update_time", System.currentTimeMillis());

        // The int id forms this WHERE clause, e.g. "id = 7". The id column is also rewritten, with
        // the same value.
        String statement = "id = " + mhz.id;
        db.update("MHzCache", values, statement, null);

        String tag = "更新缓存";
        LogUtils.e(TAG, tag);
    }

    /**
     * mhz.songLists -> songIds
     * 例：7564564|5657675|4565675
     */
    public static String getFormatIds(List<OfflineSong> offlineSongs) {
        // For songs with sid 11, 22 and 33, the loop builds "11|22|33|", then the trailing bar is
        // cut to give "11|22|33".
        String mhzIds = "";
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            for (OfflineSong offlineSong : offlineSongs) {
                mhzIds += offlineSong.sid + "|";
            }
            if (!mhzIds.isEmpty() && mhzIds.endsWith("|")) {
                mhzIds = mhzIds.substring(0, mhzIds.length() - 1);
            }
        }
        return mhzIds;
    }

    /**
     * songIds -> mhz.songLists
     */
    private static List<String> getIdList(String songIds) {
        // "11|22|33" splits to ["11", "22", "33"], the bar being escaped because split takes a
        // regex. Arrays.asList returns a fixed-size list, so callers cannot add or remove ids. A
        // null or empty string returns null rather than an empty list.
        List<String> songIdList = null;
        if (songIds != null && !songIds.isEmpty()) {
            // 以"|"分隔，正则中需转义
            songIdList = Arrays.asList(songIds.split("\\|"));
        }
        return songIdList;
    }

    /**
     * 查询电台缓存是否存在
     */
    public static boolean isExist(int mhzId) {
        // Counts matching rows only to test for presence.
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();

        String sql = "SELECT * FROM MHzCache WHERE id = " + mhzId;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            String tag = "缓存存在";
            LogUtils.e(TAG, tag);
            return true;
        } else {
            String tag = "缓存不存在";
            LogUtils.e(TAG, tag);
            return false;
        }
    }

    /**
     * 查询电台缓存
     */
    public static MHz get(int mhzId) {
        // Returns null when no row has this id. The row is read before the cursor is closed.
        SQLiteDatabase db = getFMDatabase().getWritableDatabase();
        String sql = "SELECT * FROM MHzCache WHERE id = " + mhzId;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        MHz mhz = null;
        if (cursor.moveToFirst()) {
            mhz = getMHz(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (cursor.getCount() == 0) {
            String tag = "当前缓存不存在，返回null";
            LogUtils.e(TAG, tag);
            return null;
        } else {
            String tag = "当前缓存存在, 成功返回";
            LogUtils.e(TAG, tag);
            return mhz;
        }
    }

    /**
     * 从游标当前行读取电台缓存
     */
    private static MHz getMHz(Cursor cursor) {
        // Reads only the cursor's current row, which the caller has positioned. songIdList is null
        // when the stored id string is empty.
        MHz mhz = null;
        if (cursor != null) {
            mhz = new MHz();
            mhz.id = cursor.getInt(cursor.getColumnIndex("id"));
            mhz.songsCount = cursor.getInt(cursor.getColumnIndex("songs_count"));
            mhz.title = cursor.getString(cursor.getColumnIndex("title"));
            mhz.cover = cursor.getString(cursor.getColumnIndex("cover"));
            mhz.songIdList = getIdList(cursor.getString(cursor.getColumnIndex("song_ids")));
            mhz.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        }
        return mhz;
    }

    /**
     * 删除指定电台的缓存
     */
    public static void delete(int mhzId) {
        // Deletes the row with this id; an id with no row deletes nothing.
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();
        String sql = "DELETE FROM MHzCache WHERE id = " + mhzId;
        db.execSQL(sql);
        String tag = "删除缓存" + mhzId;
        LogUtils.e(TAG, tag);
    }

    /**
     * Empties the whole MHzCache table and leaves the song tables untouched.
     */
    public static void clear() {
        SQLiteDatabase db = getFMDatabase().getWritableDatabase();
        String sql = "DELETE FROM MHzCache";
        db.execSQL(sql);
        String tag = "清空所有缓存";
        LogUtils.e(TAG, tag);
    }

    /**
     * 按类型获取电台缓存中的歌曲
     */
    private static List<OfflineSong> getSongsByMHzId(int mhzId, int playListType) {
        // Returns null when the entry is missing or has no song ids. Only SONG_TYPE_OFFLINE passes
        // the ids on to SongCacheHelper.
        if (isExist(mhzId)) {
            MHz mhz = get(mhzId);
            if (mhz != null) {
                List<String> songIdList = mhz.songIdList;
                if (songIdList == null || songIdList.isEmpty()) {
                    return null;
                } else {
                    if (playListType == SONG_TYPE_OFFLINE) {
                        return SongCacheHelper.getOfflineSongsById(songIdList);
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 查询离线电台指定类型歌曲
     */
    public static List<OfflineSong> getOfflineSongsByMHzId(int mhzId) {
        return getSongsByMHzId(mhzId, SONG_TYPE_OFFLINE);
    }
}
