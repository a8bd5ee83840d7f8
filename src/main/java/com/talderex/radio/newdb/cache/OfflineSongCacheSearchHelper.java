/*
 * Maintains the OfflineSongCacheSearch full-text table, which is keyed by a numeric sid and stores
 * title, artist and their pinyin forms. Writes go through insert or insertMultiIfNotExist. Each
 * first asks isExist about the sid and only then binds a precompiled INSERT in
 * bindSQLiteStatement, so a sid already stored is skipped rather than duplicated or overwritten.
 * matchSongs runs a prefix MATCH on the two pinyin columns and passes the sids it finds to
 * SongCacheHelper.getSongsById. Every database handle comes from the FMDatabase instance returned
 * by getInstance.
 */
package com.talderex.radio.newdb.cache;

import android.content.ContentValues;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.SearchOfflineSong;
import com.talderex.radio.newdb.FMDatabase;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SQLFilterUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class OfflineSongCacheSearchHelper {

    private static String TAG = "OfflineSongCacheSearchHelper";

    private static FMDatabase getFMDatabase(){
        return FMDatabase.getInstance(FMApp.getFMApp());
    }
    /**
     * Each writable handle fetched here turns on WCDB's asynchronous checkpointing before it is
     * returned, so every writer in this class uses that setting.
     */
    private static SQLiteDatabase getFMWritableDatabase(){
        SQLiteDatabase database = getFMDatabase().getWritableDatabase();
        database.setAsyncCheckpointEnabled(true);
        return database;
    }

    //批量插入list中的全部数据
    public static void insertMultiIfNotExist(List<SearchOfflineSong> songList){
        // A null or empty list returns before any transaction opens. All rows go in one
        // transaction. If a step throws, for example parseInt on a non-numeric sid, endTransaction
        // runs without setTransactionSuccessful, and the rows added so far in this batch roll
        // back.
        if(songList == null || songList.isEmpty()){
            return ;
        }

        SQLiteDatabase database = getFMWritableDatabase();
        database.beginTransaction();
        try {
            DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getFMWritableDatabase(),
                    "OfflineSongCacheSearch");
            // The INSERT is compiled once and rebound for each song. InsertHelper serves only to
            // look up bind positions.
            SQLiteStatement stmt = database.compileStatement(getInsertSQLString());
            try {
                for (SearchOfflineSong song : songList) {
                    if(!isExist(Integer.parseInt(song.sid))){
                        bindSQLiteStatement(song, insertHelper, stmt);
                    }
                }
            } finally {
                // Closing here frees the statement and the helper even when an insert throws,
                // before the outer finally ends the transaction.
                stmt.close();
                insertHelper.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    //插入song
    public static void insert(SearchOfflineSong song){
        // Single-song form: no transaction is opened, so the existence check and the insert run as
        // separate statements. A null song does nothing.
        if(song != null){
            DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getFMWritableDatabase(),
                    "OfflineSongCacheSearch");
            SQLiteStatement stmt = getFMWritableDatabase().compileStatement(getInsertSQLString());
            try {
                if(!isExist(Integer.parseInt(song.sid))){
                    bindSQLiteStatement(song, insertHelper, stmt);
                }
            } finally {
                stmt.close();
                insertHelper.close();
            }

        }
    }

    private static String getInsertSQLString() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append("OfflineSongCacheSearch")
                .append(" (")
                .append("sid").append(", ")
                .append("title").append(", ")
                .append("pinyin_title").append(", ")
                .append("artist").append(", ")
                .append("pinyin_artist").append(")")
                .append("VALUES(?,?,?,?,?)");
        return builder.toString();
    }

    /**
     * Bind positions come from InsertHelper.getColumnIndex, which numbers columns by their order
     * in the table. They line up with the placeholders only while the table lists sid, title,
     * pinyin_title, artist and pinyin_artist in that order.
     */
    private static void bindSQLiteStatement(SearchOfflineSong searchOfflineSong, DatabaseUtils.InsertHelper insertHelper, SQLiteStatement stmt) {
        if(searchOfflineSong != null){
            // The same statement is reused across loop iterations, so bindings from the previous
            // song must be cleared first.
            stmt.clearBindings();
            stmt.bindLong(insertHelper
                            .getColumnIndex("sid"),
                    Integer.parseInt(searchOfflineSong.sid));

            stmt.bindString(insertHelper
                            .getColumnIndex("title"),
                    searchOfflineSong.title);

            stmt.bindString(insertHelper
                            .getColumnIndex("pinyin_title"),
                    searchOfflineSong.pinyinTitle);

            stmt.bindString(insertHelper
                            .getColumnIndex("artist"),
                    searchOfflineSong.artist);

            stmt.bindString(insertHelper
                            .getColumnIndex("pinyin_artist"),
                    searchOfflineSong.pinyinArtist);

            stmt.executeInsert();
            // update_time appears only in this log line; the INSERT has no column for it.
            LogUtils.e(TAG, "插入缓存:sid:" + searchOfflineSong.sid
                    + ", title:" + searchOfflineSong.title
                    + ", update_time:" + searchOfflineSong.updateTime);
        }
    }

    //更新缓存
    private static void update(SearchOfflineSong searchOfflineSong){
        // Rewrites the columns of the row whose sid equals the parsed sid. The sid is an int, so
        // only a number reaches the WHERE text.
        if (searchOfflineSong != null) {
            SQLiteDatabase database = getFMWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("sid",
                    Integer.parseInt(searchOfflineSong.sid));
            cv.put("title", searchOfflineSong.title);
            cv.put("pinyin_title", searchOfflineSong.pinyinTitle);
            cv.put("artist", searchOfflineSong.artist);
            cv.put("pinyin_artist", searchOfflineSong.pinyinArtist);
            database.update("OfflineSongCacheSearch",
                    cv,
                    "sid" + " = " + Integer.parseInt(searchOfflineSong.sid), null);
            LogUtils.e(TAG, "更新缓存:" + searchOfflineSong.sid
                    + " title:" + searchOfflineSong.title
                    + " artist:" + searchOfflineSong.artist);
        }

    }

    public static boolean isExist(int sid){
        // Because sid is an int, the appended value is a plain number. For example, 1024 gives
        // SELECT * FROM OfflineSongCacheSearch WHERE sid = 1024.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append("OfflineSongCacheSearch")
                .append(" WHERE ")
                .append("sid").append(" = ")
                .append(sid);
        SQLiteDatabase database = getFMDatabase().getReadableDatabase();
        Cursor cursor = database
                .rawQuery(builder.toString(),
                        new String[] {});

        // Only the row count is used. The cursor is closed before the result is returned, so any
        // count above zero means true.
        int cursorCount = cursor.getCount();
        cursor.close();
        if (cursorCount > 0) {
            LogUtils.e(TAG, "缓存存在");
            return true;
        }
        LogUtils.e(TAG, "缓存不存在");
        return false;
    }

    //删除离线缓存
    public static void delete(int sid){
        // Removes every row with the given sid. If nothing matches, the statement still succeeds
        // and changes nothing.
        SQLiteDatabase database = getFMDatabase().getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append("OfflineSongCacheSearch")
                .append(" WHERE ").append("sid")
                .append(" = ").append(sid);
        database.execSQL(builder.toString());
        LogUtils.e(TAG, "删除缓存" + sid);
    }

    public static List<OfflineSong> matchSongs(String filter){
        // The filter passes through SQLFilterUtils.FilterSQLStr before it is placed into the MATCH
        // expression.
        filter = SQLFilterUtils.FilterSQLStr(filter);
        List<OfflineSong> songs = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        SQLiteDatabase database = getFMWritableDatabase();
        database.setAsyncCheckpointEnabled(true);
        // Putting the table name on the left of MATCH searches the full-text table as a whole. The
        // column prefixes in the bound expression then limit matching to the two pinyin columns.
        String sql = "SELECT * FROM " + "OfflineSongCacheSearch" + " WHERE " + "OfflineSongCacheSearch";
        String query = " MATCH ?";
        // 全文检索表达式作为参数绑定，不拼接进 SQL
        String matchExpression = "pinyin_title" + ":" + filter + "*" + " OR "
                            + "pinyin_artist" +":" + filter + "*";
        Cursor cursor = database
                .rawQuery( sql + query, new String[]{matchExpression});

        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                // Each matching sid is read as an int and stored as a string, in cursor order, to
                // suit getSongsById.
                sidList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("sid"))));
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        if(cursor.getCount() == 0){
            LogUtils.e(TAG, "matchSongs is empty");
        } else {
            LogUtils.e(TAG, "matchSongs not empty");
        }

        // With no matches, the empty list created above is returned rather than null, and
        // SongCacheHelper is not called.
        if(!sidList.isEmpty()){
            songs = SongCacheHelper.getSongsById(sidList);
        }
        return songs;
    }
}
