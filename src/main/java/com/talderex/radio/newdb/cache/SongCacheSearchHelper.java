/*
 * Keeps a local search table, SongCacheSearch, holding each song's sid, like flag, title, artist
 * and pinyin spellings, and turns keyword searches on it into full song records. Writers get the
 * writable database through the FMDatabase singleton. The batch insert and batch update each wrap
 * their per-song work in one transaction. insertMultiIfNotExist asks isExist for each song before
 * inserting, so it adds no row for an sid already stored. matchSongs runs a full-text MATCH over
 * the pinyin columns, limited to liked rows, collects the sids and hands them to
 * SongCacheHelper.getSongsById for the full records.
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

public class SongCacheSearchHelper {
    /**
     * Log tag passed to each LogUtils call in this class.
     */
    private static String TAG = "SongCacheSearchHelper";

    /**
     * Looks up the helper from the application-wide instance on each call, so callers need no
     * Context.
     */
    private static FMDatabase getFMDatabase() {
        return FMDatabase.getInstance(FMApp.getFMApp());
    }

    private static SQLiteDatabase getFMWritableDatabase() {
        SQLiteDatabase db = getFMDatabase().getWritableDatabase();
        // Each caller of this helper gets the connection with asynchronous checkpointing switched
        // on.
        db.setAsyncCheckpointEnabled(true);
        return db;
    }

    /**
     * 缓存多个全文搜索库、歌单中的歌曲
     */
    public static void insertMultiIfNotExist(List<SearchOfflineSong> searchOfflineSongList) {
        // A null or empty list returns at once, without opening the database or starting a
        // transaction.
        if (searchOfflineSongList != null && !searchOfflineSongList.isEmpty()) {
            SQLiteDatabase db = getFMWritableDatabase();
            db.beginTransaction();
            try {
                // The InsertHelper is used only to look up binding positions by column name; rows
                // are written through the compiled statement. The positions line up with the six
                // placeholders only while the table's column order matches the list in
                // getInsertSQLString.
                DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getFMWritableDatabase(), "SongCacheSearch");
                //避免重复插入相同数据
                SQLiteStatement insert = db.compileStatement(getInsertSQLString());
                // The inner finally closes the statement and the helper even when a parse or an
                // insert throws. The outer finally then ends the transaction without marking it
                // successful.
                try {
                    for (SearchOfflineSong s : searchOfflineSongList) {
                        // Integer.parseInt throws on a non-numeric sid, which aborts the whole
                        // batch. Each song also costs one existence query before its insert.
                        if (!isExist(Integer.parseInt(s.sid))) {
                            bindSQLiteStatement(s, ih, insert);
                        }
                    }
                } finally {
                    insert.close();
                    ih.close();
                }
                // Reached only when every song was processed without an exception, so the inserts
                // are committed at endTransaction; otherwise they are rolled back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Produces INSERT INTO SongCacheSearch (sid, like, title, pinyin_title, artist,
     * pinyin_artist)VALUES(?,?,?,?,?,?), with six placeholders in that column order.
     */
    private static String getInsertSQLString() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append("SongCacheSearch").append(" (").append("sid")
                .append(", ").append("like")
                .append(", ").append("title")
                .append(", ").append("pinyin_title")
                .append(", ").append("artist")
                .append(", ").append("pinyin_artist")
                .append(")").append("VALUES(?,?,?,?,?,?)");
        return builder.toString();
    }

    /**
     * Null songs are skipped without logging. clearBindings drops the previous song's values
     * before the six new ones are bound. like is stored as its String.valueOf text, and matchSongs
     * returns only rows whose like text is exactly '1'.
     */
    private static void bindSQLiteStatement(SearchOfflineSong song, DatabaseUtils.InsertHelper ih, SQLiteStatement insert) {
        if(song != null){
            insert.clearBindings();
            insert.bindLong(ih.getColumnIndex("sid"), Integer.parseInt(song.sid));
            insert.bindString(ih.getColumnIndex("like"), String.valueOf(song.like));
            insert.bindString(ih.getColumnIndex("title"), song.title);
            insert.bindString(ih.getColumnIndex("pinyin_title"), song.pinyinTitle);
            insert.bindString(ih.getColumnIndex("artist"), song.artist);
            insert.bindString(ih.getColumnIndex("pinyin_artist"), song.pinyinArtist);
            insert.executeInsert();
            LogUtils.e(TAG,"插入缓存:sid"+song.sid+"update_time:"+song.updateTime);
        }
    }

    /**
     * 更新缓存
     */
    public static void updateMulti(List<SearchOfflineSong> searchOfflineSongList) {
        // As with insert, a null or empty list does nothing. Otherwise each song is updated in
        // turn inside the transaction opened here.
        if (searchOfflineSongList != null && !searchOfflineSongList.isEmpty()) {
            SQLiteDatabase db = getFMWritableDatabase();
            db.beginTransaction();
            try {
                int count = searchOfflineSongList.size();
                for (int i = 0; i < count; i++) {
                    SearchOfflineSong s = searchOfflineSongList.get(i);
                    update(s);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Overwrites all six columns of the row whose sid matches the song's parsed sid. When no such
     * row exists, nothing is written, because update never inserts. The sid is parsed to an int
     * before it goes into the where clause, so a non-numeric sid throws before any write.
     */
    private static void update(SearchOfflineSong song) {
       if(song != null){
           SQLiteDatabase db = getFMWritableDatabase();
           ContentValues values = new ContentValues();
           values.put("sid", Integer.parseInt(song.sid));
           values.put("like", String.valueOf(song.like));
           values.put("title", song.title);
           values.put("pinyin_title", song.pinyinTitle);
           values.put("artist", song.artist);
           values.put("pinyin_artist", song.pinyinArtist);
           db.update("SongCacheSearch", values, "sid" + " = " + Integer.parseInt(song.sid), null);
           LogUtils.e(TAG,"更新缓存:"+song.sid+" title:" + song.title + " artist:" + song.artist);
       }
    }

    /**
     * 更新是否喜欢状态
     */
    public static void updateLikeState(String sid, boolean isLiked) {
        SQLiteDatabase db = getFMWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the like column changes, written as the text '1' or '0', the same form matchSongs
        // filters on. If no row has this sid, nothing is added.
        values.put("like", isLiked ? "1" : "0");
        db.update("SongCacheSearch", values, "sid" + " = " + Integer.parseInt(sid), null);
    }

    /**
     * Counts the rows for sid and closes the cursor before testing the count. Any count above
     * zero, including duplicates, returns true.
     */
    public static boolean isExist(int sid) {
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append("SongCacheSearch").append(" WHERE ")
                .append("sid").append(" = ").append(sid);
        Cursor cursor = db.rawQuery(builder.toString(), new String[0]);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            LogUtils.e(TAG,"缓存存在");
            return true;
        } else {
            LogUtils.e(TAG,"缓存不存在");
            return false;
        }
    }

    /**
     * Removes every row with this sid. It uses the connection from getReadableDatabase directly
     * rather than getFMWritableDatabase, so async checkpointing is not set here.
     */
    public static void delete(int sid) {
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append("SongCacheSearch").append(" WHERE ")
                .append("sid").append(" = ").append(sid);
        db.execSQL(builder.toString());
        LogUtils.e(TAG,"删除缓存"+sid);
    }

    /*
    * 清空缓存
    * */
    public static void clear() {
        // Deletes all rows but keeps the table itself.
        SQLiteDatabase db  = getFMWritableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append("SongCacheSearch");
        db.execSQL(builder.toString());
        LogUtils.e(TAG,"清空所有缓存");
    }

    /**
     * pinyin_title pinyin_artist可任意匹配一个
     */
    public static List<OfflineSong> matchSongs(String keyword) {
        // The filtered keyword is written into the query text rather than bound as a parameter.
        keyword = SQLFilterUtils.FilterSQLStr(keyword);
        List<OfflineSong> songs = new ArrayList<OfflineSong>();
        List<String> sids = new ArrayList<String>();

        SQLiteDatabase db  = getFMWritableDatabase();
        db.setAsyncCheckpointEnabled(true);
        StringBuilder stringBuilder = new StringBuilder();
        // Example: the keyword zhou gives SELECT * FROM SongCacheSearch WHERE like = '1' AND
        // SongCacheSearch MATCH 'pinyin_title:zhou* OR pinyin_artist:zhou*'. That is a prefix
        // match on either pinyin column, kept to rows whose like text is '1'.
        stringBuilder.append("SELECT * FROM ").append("SongCacheSearch").append(" WHERE ")
                .append("like").append(" = ").append("'1'").append(" AND ")
                .append("SongCacheSearch").append(" MATCH ")
                .append("'")
                .append("pinyin_title").append(":").append(keyword).append("* OR ")
                .append("pinyin_artist").append(":").append(keyword).append("*");
        stringBuilder.append("'");
        Cursor cursor = db.rawQuery(stringBuilder.toString(), new String[0]);
        // Reads each matched row's sid as an int and keeps it as a decimal string, in cursor
        // order.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sid = cursor.getInt(cursor.getColumnIndex("sid")) + "";
                sids.add(sid);
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if(cursor.getCount() == 0){
            LogUtils.e(TAG,"matchSongs is empty");
        }else{
            LogUtils.e(TAG,"matchSongs not empty");
        }
        // With no matches, the empty list created above is returned and SongCacheHelper is never
        // queried. Otherwise the result is whatever getSongsById returns for the collected ids.
        if (!sids.isEmpty()) {
            songs = SongCacheHelper.getSongsById(sids);
        }

        return songs;
    }



}
