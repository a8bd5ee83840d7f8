/*
 * Stores OfflineSong objects as rows of the SongCache table in the app's FMDatabase and reads them
 * back, while keeping an in-memory list of liked rows beside the table. New rows go through one
 * compiled INSERT that bindSQLiteStatement fills per song; existing rows are rewritten column by
 * column through ContentValues keyed by sid. Every read passes cursor rows through getSong, which
 * rebuilds an OfflineSong and leaves some JSON-backed fields as raw strings. The liked-song
 * queries are reordered by RedHeartIdUtils' local id list, and allRedHeartSongs stays null until
 * getAllRedHeartSongs fills it. The insert, update and like paths parse sid with Integer.parseInt,
 * so a non-numeric sid throws NumberFormatException there.
 */
package com.talderex.radio.newdb.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.ItemInfo;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.SearchOfflineSong;
import com.talderex.radio.newdb.FMDatabase;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, and the only state kept between calls is the allRedHeartSongs list.
 */
public class SongCacheHelper {
    private static String TAG = "SongCacheHelper";

    /**
     * Values of the song_type column; the completed, uncompleted and completed-liked queries keep
     * only rows whose song_type equals IS_PROGRAMME_SONG.
     */
    public static int IS_PROGRAMME_SONG = 1;
    public static int IS_NOT_PROGRAMME_SONG = 0;

    /**
     * Selectors for getSongsByDownloadState. STATE_COMPLETE_RED_HEART_IN_IDS is never passed as a
     * selector; it is the download_state value (4) that every completion filter in this class
     * compares against.
     */
    private static final int STATE_COMPLETE_RED_HEART = 3;
    private static final int STATE_COMPLETE_RED_HEART_IN_IDS = 4;
    private static final int STATE_COMPLETE = 1;
    private static final int STATE_UN_COMPLETE = 2;
    /**
     * Selectors for getSongs. STATE_ALL has the same value as STATE_COMPLETE, but each set is only
     * switched on inside its own method, so the shared value does not matter.
     */
    private static final int STATE_ALL = 1;
    private static final int STATE_OFFLINE = 2;
    private static final int STATE_UN_OFFLINE = 3;

    /**
     * Selectors for getRedHeartByState.
     */
    private static final int RED_HEART_ALL = 0;
    private static final int RED_HEART_OFFLINE = 1;
    private static final int RED_HEART_UN_OFFLINE = 2;

    /**
     * Cached liked songs. Only getAllRedHeartSongs assigns it, and callers of that method receive
     * this same list object. insertMultiIfNotExist appends to it and updateLikeState inserts into
     * or removes from it, so callers holding the list see those edits. deleteSongs, delete, clear
     * and resetAllRedHeartOfflineSongs change the table without touching this list.
     */
    private static List<OfflineSong> allRedHeartSongs;

    /**
     * Returns the database singleton, built from the application object rather than from any
     * caller's context.
     */
    private static FMDatabase getFMDatabase(){
        return FMDatabase.getInstance(FMApp.getFMApp());
    }

    /**
     * Each call fetches the writable database again and turns on asynchronous checkpointing before
     * returning it.
     */
    private static SQLiteDatabase getFMWritableDatabase(){
        SQLiteDatabase db = getFMDatabase().getWritableDatabase();
        db.setAsyncCheckpointEnabled(true);
        return db;
    }

    /**
     * Inserts each song whose sid has no row yet and skips songs already stored, with one isExist
     * query per song. All inserts share one transaction, so an exception part-way through (for
     * example a non-numeric sid) skips setTransactionSuccessful and endTransaction rolls back the
     * whole batch. A null or empty list returns at once without opening a transaction.
     */
    public static void insertMultiIfNotExist(List<OfflineSong> songs){
        if (songs != null && !songs.isEmpty()){
            SQLiteDatabase db = getFMWritableDatabase();
            db.beginTransaction();
            try{
                // The InsertHelper is only used to look up column indexes. It numbers columns in
                // the table's own schema order, so each value lands in its named column only while
                // getInsertSQLString lists the columns in that same order.
                DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(getFMWritableDatabase(), "SongCache");
                // Compiled once and reused for every song; bindSQLiteStatement clears the previous
                // bindings before binding the next row.
                SQLiteStatement sqLiteStatement = db.compileStatement(getInsertSQLString());
                try {
                    for(OfflineSong song : songs){
                        int sid = Integer.parseInt(song.sid);
                        if (!isExist(sid)){
                            bindSQLiteStatement(song, iHelper, sqLiteStatement);
                            // A liked song is appended only when the cache has already been
                            // loaded. It goes to the end of the list, whereas updateLikeState puts
                            // newly liked songs at the front.
                            if (allRedHeartSongs != null && song.like == 1) {
                                allRedHeartSongs.add(song);
                            }
                        }
                    }
                } finally {
                    // Runs in the inner finally so that the statement and the helper are released
                    // even when parsing or binding throws.
                    sqLiteStatement.close();
                    iHelper.close();
                }
                // Reached only when every song in the list was processed without an exception.
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds an explicit-column INSERT for the 35 SongCache columns. To add a column, add its name
     * here, add one more placeholder to the VALUES list, and add a bind call in
     * bindSQLiteStatement.
     */
    private static String getInsertSQLString(){
        String table = "SongCache";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("INSERT INTO ");
        sqlBuilder.append(table);
        sqlBuilder.append(" (");
        sqlBuilder.append("sid");
        sqlBuilder.append(", ");
        sqlBuilder.append("status");
        sqlBuilder.append(", ");
        sqlBuilder.append("picture");
        sqlBuilder.append(", ");
        sqlBuilder.append("alert_msg");
        sqlBuilder.append(", ");
        sqlBuilder.append("albumtitle");
        sqlBuilder.append(", ");
        sqlBuilder.append("singers");
        sqlBuilder.append(", ");
        sqlBuilder.append("file_ext");
        sqlBuilder.append(", ");
        sqlBuilder.append("like");
        sqlBuilder.append(", ");
        sqlBuilder.append("album");
        sqlBuilder.append(", ");
        sqlBuilder.append("ver");
        sqlBuilder.append(", ");
        sqlBuilder.append("ssid");
        sqlBuilder.append(", ");
        sqlBuilder.append("title");
        sqlBuilder.append(", ");
        sqlBuilder.append("url");
        sqlBuilder.append(", ");
        sqlBuilder.append("artist");
        sqlBuilder.append(", ");
        sqlBuilder.append("item_info_comment");
        sqlBuilder.append(", ");
        sqlBuilder.append("item_info_created_time");
        sqlBuilder.append(", ");
        sqlBuilder.append("subtype");
        sqlBuilder.append(", ");
        sqlBuilder.append("length");
        sqlBuilder.append(", ");
        sqlBuilder.append("aid");
        sqlBuilder.append(", ");
        sqlBuilder.append("sha256");
        sqlBuilder.append(", ");
        sqlBuilder.append("kbps");
        sqlBuilder.append(", ");
        sqlBuilder.append("download_state");
        sqlBuilder.append(", ");
        sqlBuilder.append("download_size");
        sqlBuilder.append(", ");
        sqlBuilder.append("total_size");
        sqlBuilder.append(", ");
        sqlBuilder.append("local_url");
        sqlBuilder.append(", ");
        sqlBuilder.append("song_type");
        sqlBuilder.append(", ");
        sqlBuilder.append("update_time");
        sqlBuilder.append(", ");
        sqlBuilder.append("update_time_in_server");
        sqlBuilder.append(", ");
        sqlBuilder.append("offline_time");
        sqlBuilder.append(", ");
        sqlBuilder.append("offline_order");
        sqlBuilder.append(", ");
        sqlBuilder.append("release_id");
        sqlBuilder.append(", ");
        sqlBuilder.append("release_ssid");
        sqlBuilder.append(", ");
        sqlBuilder.append("release_link");
        sqlBuilder.append(", ");
        sqlBuilder.append("partner_sources");
        sqlBuilder.append(", ");
        sqlBuilder.append("all_play_sources");
        // The number of '?' placeholders must equal the number of listed columns; otherwise
        // compileStatement or the later binds fail.
        sqlBuilder.append(")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        return sqlBuilder.toString();
    }

    /**
     * Binds one song into the shared statement and executes it as a new row; a null song does
     * nothing. Besides the song's own fields it writes update_time as the current local time and
     * zero for offline_time and offline_order. A freshly inserted song therefore reads back from
     * getSong with offline = 0 and takes no position in the ordered offline queries until update
     * is called with needUpdateOfflineTime.
     */
    private static void bindSQLiteStatement(OfflineSong offlineSong, DatabaseUtils.InsertHelper iHelper, SQLiteStatement sqLiteStatement){
        if (offlineSong != null){
            // Clears the values left from the previous song, so any column that is not bound again
            // below is inserted as NULL.
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(iHelper.getColumnIndex("sid"), Integer.parseInt(offlineSong.sid));
            sqLiteStatement.bindLong(iHelper.getColumnIndex("status"), offlineSong.status);
            sqLiteStatement.bindString(iHelper.getColumnIndex("picture"), offlineSong.picture);
            // A missing alert message is stored as an empty string rather than left unbound.
            sqLiteStatement.bindString(iHelper.getColumnIndex("alert_msg"), offlineSong.alertMessage != null ? offlineSong.alertMessage : "");
            sqLiteStatement.bindString(iHelper.getColumnIndex("albumtitle"), offlineSong.albumtitle);
            // Errors while building the singer JSON are caught so the row is still inserted;
            // because bindings were cleared, singers is then stored as NULL.
            try {
                sqLiteStatement.bindString(iHelper.getColumnIndex("singers"), getSingerJson(offlineSong) == null ? "" : getSingerJson(offlineSong));
            }catch (Exception e){
                e.printStackTrace();
            }

            sqLiteStatement.bindString(iHelper.getColumnIndex("file_ext"), offlineSong.file_ext);
            // like is bound as the text of the int, for example "1"; updateLikeState writes "1" or
            // "0" the same way, and getSong reads the value back with getInt.
            sqLiteStatement.bindString(iHelper.getColumnIndex("like"), String.valueOf(offlineSong.like));
            sqLiteStatement.bindString(iHelper.getColumnIndex("album"), offlineSong.album);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("ver"), offlineSong.ver);
            sqLiteStatement.bindString(iHelper.getColumnIndex("ssid"), offlineSong.ssid);
            sqLiteStatement.bindString(iHelper.getColumnIndex("title"), offlineSong.title);
            sqLiteStatement.bindString(iHelper.getColumnIndex("url"), offlineSong.url);
            sqLiteStatement.bindString(iHelper.getColumnIndex("artist"), offlineSong.artist);
            // Without an ItemInfo both columns become empty strings; getSong always builds a
            // non-null ItemInfo from them.
            if (offlineSong.itemInfo == null){
                sqLiteStatement.bindString(iHelper.getColumnIndex("item_info_comment"), "");
                sqLiteStatement.bindString(iHelper.getColumnIndex("item_info_created_time"), "");
            }else {
                sqLiteStatement.bindString(iHelper.getColumnIndex("item_info_comment"), offlineSong.itemInfo.comment);
                sqLiteStatement.bindString(iHelper.getColumnIndex("item_info_created_time"), offlineSong.itemInfo.createdTime);
            }

            sqLiteStatement.bindString(iHelper.getColumnIndex("subtype"), offlineSong.subtype);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("length"), offlineSong.length);
            sqLiteStatement.bindString(iHelper.getColumnIndex("aid"), offlineSong.aid);
            sqLiteStatement.bindString(iHelper.getColumnIndex("sha256"), offlineSong.sha256);
            sqLiteStatement.bindString(iHelper.getColumnIndex("kbps"), offlineSong.kbps);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("download_state"), offlineSong.state);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("download_size"), offlineSong.downloadSize);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("total_size"), offlineSong.totalSize);
            sqLiteStatement.bindString(iHelper.getColumnIndex("local_url"), offlineSong.localUrl);

            sqLiteStatement.bindLong(iHelper.getColumnIndex("song_type"), offlineSong.songType);
            // update_time records the local write time. update_time_in_server keeps the song's own
            // updateTime, which getRedHeartBasics later reports.
            sqLiteStatement.bindLong(iHelper.getColumnIndex("update_time"), System.currentTimeMillis());
            sqLiteStatement.bindLong(iHelper.getColumnIndex("update_time_in_server"), offlineSong.updateTime);
            // A zero offline_time is what getSong turns into offline = 0.
            sqLiteStatement.bindLong(iHelper.getColumnIndex("offline_time"), 0L);
            sqLiteStatement.bindLong(iHelper.getColumnIndex("offline_order"), 0);
            // A null release is stored as three empty strings, and getSong always rebuilds a
            // non-null Release from these columns.
            String id = "", ssid = "", link = "";
            if (offlineSong.release != null){
                id = offlineSong.release.id;
                ssid = offlineSong.release.ssid;
                link = offlineSong.release.link;
            }

            sqLiteStatement.bindString(iHelper.getColumnIndex("release_id"), id);
            sqLiteStatement.bindString(iHelper.getColumnIndex("release_ssid"), ssid);
            sqLiteStatement.bindString(iHelper.getColumnIndex("release_link"), link);
            sqLiteStatement.bindString(iHelper.getColumnIndex("partner_sources"), getPartnerSources(offlineSong));
            sqLiteStatement.bindString(iHelper.getColumnIndex("all_play_sources"), getAllPlaySources(offlineSong));
            // Executes inside the caller's transaction, so the row is only kept if
            // insertMultiIfNotExist reaches setTransactionSuccessful.
            sqLiteStatement.executeInsert();
            LogUtils.e(TAG, "插入缓存:sid" + offlineSong.sid + "update_time:" + offlineSong.updateTime);
        }
    }


    /**
     * Serializes the live singers list when it has entries and otherwise falls back to the stored
     * singerJson string. That fallback keeps singers for songs read through getSong, which sets
     * singers to null but keeps singerJson. A null song gives "", and a null singerJson is
     * returned as null, which both callers turn into "".
     */
    private static String getSingerJson(OfflineSong song){
        String singerJson = "";
        if (song != null){
            if (song.singers != null && !song.singers.isEmpty()){
                singerJson = song.singersToJson();
            }else {
                singerJson = song.singerJson;
            }
        }
        return singerJson;
    }

    /**
     * Serializes partnerSources only when the list has entries and otherwise returns "". There is
     * no fallback to partnerSourcesJson, so a song read through getSong (which sets partnerSources
     * to null) and written back unchanged stores "" in partner_sources.
     */
    private static String getPartnerSources(OfflineSong song){
        String partnerSourceJson = "";
        if (song != null){
            if (song.partnerSources != null && !song.partnerSources.isEmpty()){
                partnerSourceJson = song.partnerSourcesToJson();
            }
        }
        LogUtils.d(TAG, "getPartnerSources()->partnerSourceJson:" + partnerSourceJson);
        return  partnerSourceJson;
    }

    /**
     * Same pattern for allPlaySources. getSong rebuilds that list from its JSON column, so a
     * read-then-write round trip keeps the stored value.
     */
    private static String getAllPlaySources(OfflineSong song){
        String allPlaySourcesJson = "";
        if (song != null){
            if (song.allPlaySources != null && !song.allPlaySources.isEmpty()){
                allPlaySourcesJson = song.allPlaySourcesToJson();
            }
        }
        LogUtils.d(TAG, "getPartnerSources()->allPlaySourcesJson:" + allPlaySourcesJson);
        return  allPlaySourcesJson;
    }

    /**
     * Rewrites every song in one transaction and passes each song's list position as its offline
     * order. With needUpdateOfflineTime set, three songs marked offline get offline_order 0, 1 and
     * 2 and an offline_time near now; the uncompleted query sorts on these two columns. The liked
     * cache is reloaded before the commit so it reflects any like values written here.
     */
    public static void updateMulti(List<OfflineSong> songs, boolean needUpdateOfflineTime){
        if (songs != null && !songs.isEmpty()){
            SQLiteDatabase db = getFMWritableDatabase();
            db.beginTransaction();
            try{
                int length = songs.size();
                for (int i = 0; i < length; i++) {
                    update(songs.get(i), needUpdateOfflineTime, i);
                }
                getAllRedHeartSongs();
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }

    }

    /**
     * Overwrites all of the song's columns in the row with the same sid; when no such row exists,
     * zero rows change and nothing is inserted. offline_time and offline_order are written only
     * when needUpdateOfflineTime is true and otherwise keep their stored values. A null song does
     * nothing.
     */
    private static void update(OfflineSong offlineSong, boolean needUpdateOfflineTime, int offlineOrder){
        if (offlineSong != null){
            SQLiteDatabase db = getFMWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("sid", Integer.parseInt(offlineSong.sid));
            contentValues.put("status", offlineSong.status);
            contentValues.put("picture", offlineSong.picture);
            contentValues.put("alert_msg", offlineSong.alertMessage);
            contentValues.put("albumtitle", offlineSong.albumtitle);
            contentValues.put("singers", getSingerJson(offlineSong) == null ? "" : getSingerJson(offlineSong));
            contentValues.put("file_ext", offlineSong.file_ext);
            contentValues.put("like", String.valueOf(offlineSong.like));
            contentValues.put("album", offlineSong.album);
            contentValues.put("ver", offlineSong.ver);
            contentValues.put("ssid", offlineSong.ssid);
            contentValues.put("title", offlineSong.title);
            contentValues.put("url", offlineSong.url);
            contentValues.put("artist", offlineSong.artist);
            if (offlineSong.itemInfo == null){
                contentValues.put("item_info_comment", "");
                contentValues.put("item_info_created_time", "");
            }else {
                contentValues.put("item_info_comment", offlineSong.itemInfo.comment);
                contentValues.put("item_info_created_time", offlineSong.itemInfo.createdTime);
            }

            contentValues.put("subtype", offlineSong.subtype);
            contentValues.put("length", offlineSong.length);
            contentValues.put("aid", offlineSong.aid);
            contentValues.put("sha256", offlineSong.sha256);
            contentValues.put("kbps", offlineSong.kbps);
            contentValues.put("download_state", offlineSong.state);
            contentValues.put("download_size", offlineSong.downloadSize);
            contentValues.put("total_size", offlineSong.totalSize);
            contentValues.put("local_url", offlineSong.localUrl);
            contentValues.put("song_type", offlineSong.songType);
            contentValues.put("update_time", System.currentTimeMillis());
            if (needUpdateOfflineTime){
                // For example, offline = 0 stores offline_time 0 (read back as offline = 0), and
                // any other value stores the current millis (read back as offline = 1).
                contentValues.put("offline_time", offlineSong.offline == 0 ? 0L : System.currentTimeMillis());
                contentValues.put("offline_order", offlineOrder);
            }
            contentValues.put("update_time_in_server", offlineSong.updateTime);
            String id = "", ssid = "", link = "";
            if (offlineSong.release != null){
                id = offlineSong.release.id;
                ssid = offlineSong.release.ssid;
                link = offlineSong.release.link;
            }
            contentValues.put("release_id", id);
            contentValues.put("release_ssid", ssid);
            contentValues.put("release_link", link);
            contentValues.put("partner_sources", getPartnerSources(offlineSong));
            contentValues.put("all_play_sources", getAllPlaySources(offlineSong));
            // The parsed integer is inlined into the WHERE clause, so only numeric sids reach the
            // SQL text.
            db.update("SongCache", contentValues, "sid" + " = " + Integer.parseInt(offlineSong.sid), null);
            LogUtils.e(TAG, "更新缓存:" + offlineSong.title + " download_state:" + offlineSong.state + " local_url:" + offlineSong.localUrl + " offline:" + offlineSong.offline);

        }
    }

    /**
     * Writes the like flag for one sid and then patches the cached list when it is loaded. Liking
     * adds the row, freshly read with get, at index 0 unless that sid is already listed. Unliking
     * removes every cached entry with that sid. When no row exists, the update changes nothing and
     * get returns null, so the cache is left as it was.
     */
    public static void updateLikeState(String sid, boolean like) {
        SQLiteDatabase db = getFMWritableDatabase();
        ContentValues contentValue = new ContentValues();
        contentValue.put("like", like ? "1" : "0");
        db.update("SongCache", contentValue, "sid" + " = " + Integer.parseInt(sid), null);

        if (allRedHeartSongs != null) {
            // length is captured before any removal and is only used by the unlike branch.
            int length = allRedHeartSongs.size();
            if (like) {
                for (OfflineSong song: allRedHeartSongs) {
                    if (song.sid.equals(sid)) {
                        return;
                    }
                }
                // Read after the update above, so the song that gets cached already carries like =
                // 1.
                OfflineSong likedSong = get(sid);
                if (likedSong != null) {
                    allRedHeartSongs.add(0, likedSong);
                }
            } else {
                // Walks backwards so removing index i does not shift the entries still to be
                // visited; a sid listed twice is removed twice.
                for (int i = length - 1 ; i >= 0; i--) {
                    if (allRedHeartSongs.get(i).sid.equals(sid)) {
                        allRedHeartSongs.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least one row has this sid. Each call runs its own query, and
     * insertMultiIfNotExist calls it once per song.
     */
    public static boolean isExist(int sid){
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();
        String exist = "SELECT * FROM " + "SongCache" + " WHERE " + "sid" + " = " + sid;
        Cursor existQuery = db.rawQuery(exist, new String[]{});
        int nums = existQuery.getCount();
        existQuery.close();
        if (nums > 0)   { //当前缓存存在
            LogUtils.e(TAG, "缓存存在");
            return true;
        }else{ //当前缓存不存在
            LogUtils.e(TAG, "缓存不存在");
            return false;
        }
    }

    /**
     * Unlike the other lookups, the sid is passed as a bound argument instead of being inlined.
     * Only the first matching row is mapped; when there is none, offlineSong stays null.
     */
    public static OfflineSong get(String sid){
        SQLiteDatabase db = getFMWritableDatabase();
        String sql = "SELECT * FROM " + "SongCache" + " " + " WHERE " + "sid" + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sid)});
        OfflineSong offlineSong = null;
        if (cursor.moveToFirst()) {
            offlineSong = getSong(cursor);
        }
        if (cursor!= null && !cursor.isClosed()){
            cursor.close();
        }
        if (cursor.getCount() == 0){ //当前缓存不存在
            LogUtils.e(TAG, "当前缓存不存在，返回null");
            return null;
        }else{ //当前缓存存在
            LogUtils.e(TAG, "当前缓存存在, 成功返回");
            return offlineSong;
        }
    }


    /**
     * Maps the cursor's current row without moving the cursor. singers and partnerSources are set
     * to null, with their JSON kept in singerJson and partnerSourcesJson, while allPlaySources is
     * parsed back from JSON. ItemInfo and Release are always non-null. update_time,
     * update_time_in_server and offline_order are not copied into the object.
     */
    private static OfflineSong getSong(Cursor cursor) {
        OfflineSong offlineSong = new OfflineSong();
        offlineSong.sid =  String.valueOf(cursor.getInt(cursor.getColumnIndex("sid")));
        offlineSong.status = cursor.getInt(cursor.getColumnIndex("status"));
        offlineSong.picture = cursor.getString(cursor.getColumnIndex("picture"));
        offlineSong.alertMessage = cursor.getString(cursor.getColumnIndex("alert_msg"));
        offlineSong.albumtitle = cursor.getString(cursor.getColumnIndex("albumtitle"));
        offlineSong.singerJson = cursor.getString(cursor.getColumnIndex("singers"));
        offlineSong.singers = null;
        offlineSong.file_ext = cursor.getString(cursor.getColumnIndex("file_ext"));
        offlineSong.like = cursor.getInt(cursor.getColumnIndex("like"));
        // offline is derived rather than stored: offline_time 0 gives 0, and any positive value
        // gives 1.
        offlineSong.offline = cursor.getLong(cursor.getColumnIndex("offline_time")) > 0 ? 1 : 0;
        offlineSong.album = cursor.getString(cursor.getColumnIndex("album"));
        offlineSong.ver = cursor.getInt(cursor.getColumnIndex("ver"));
        offlineSong.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
        offlineSong.title = cursor.getString(cursor.getColumnIndex("title"));
        offlineSong.url = cursor.getString(cursor.getColumnIndex("url"));
        offlineSong.artist = cursor.getString(cursor.getColumnIndex("artist"));
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.comment = cursor.getString(cursor.getColumnIndex("item_info_comment"));
        itemInfo.createdTime = cursor.getString(cursor.getColumnIndex("item_info_created_time"));
        offlineSong.itemInfo = itemInfo;
        offlineSong.subtype = cursor.getString(cursor.getColumnIndex("subtype"));
        offlineSong.length = cursor.getInt(cursor.getColumnIndex("length"));
        offlineSong.aid = cursor.getString(cursor.getColumnIndex("aid"));
        offlineSong.sha256 = cursor.getString(cursor.getColumnIndex("sha256"));
        offlineSong.kbps = cursor.getString(cursor.getColumnIndex("kbps"));
        offlineSong.state = cursor.getInt(cursor.getColumnIndex("download_state"));
        offlineSong.downloadSize = cursor.getInt(cursor.getColumnIndex("download_size"));
        offlineSong.totalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
        offlineSong.localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
        offlineSong.songType = cursor.getInt(cursor.getColumnIndex("song_type"));

        Release release = new Release();
        release.id = cursor.getString(cursor.getColumnIndex("release_id"));
        release.ssid = cursor.getString(cursor.getColumnIndex("release_ssid"));
        release.link = cursor.getString(cursor.getColumnIndex("release_link"));
        offlineSong.release = release;
        offlineSong.partnerSources = null;
        offlineSong.partnerSourcesJson = cursor.getString(cursor.getColumnIndex("partner_sources"));
        offlineSong.allPlaySourcesJson = cursor.getString(cursor.getColumnIndex("all_play_sources"));
        offlineSong.allPlaySources = offlineSong.getAllPlaySourceFromJson();
        return offlineSong;
    }

    /**
     * Fetches the rows for the given ids under the filter chosen by type and returns them in the
     * order the ids were requested. Each id is escaped into a quoted literal, so ["12", "7"]
     * becomes the IN list '12','7'. Ids with no row, or with a row the filter rejects, are
     * dropped. A null or empty id list returns an empty list without querying.
     */
    private static List<OfflineSong> getSongs(List<String> songIds, int type){
        List<OfflineSong> songs = new ArrayList<>();
        if (songIds != null && !songIds.isEmpty()){
            StringBuilder sidStringBuilder = new StringBuilder();
            for (int i = 0; i < songIds.size(); i++){
                sidStringBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(songIds.get(i))));
                sidStringBuilder.append(",");
            }
            if (sidStringBuilder.length() > 0){
                // Drops the trailing comma left after the last id; the list is non-empty here, so
                // the builder always ends with one.
                sidStringBuilder =  new StringBuilder(sidStringBuilder.substring(0, sidStringBuilder.length() - 1));
            }
            SQLiteDatabase db = getFMWritableDatabase();
            StringBuilder sql = new StringBuilder();

            switch (type){
                case STATE_ALL:
                    sql.append("SELECT * FROM ");
                    sql.append("SongCache");
                    sql.append(" WHERE ");
                    sql.append("sid");
                    sql.append(" in ( ");
                    sql.append(sidStringBuilder);
                    sql.append(" )");
                    break;
                // Only rows whose download_state equals 4.
                case STATE_OFFLINE:
                    sql.append("SELECT * FROM ");
                    sql.append("SongCache");
                    sql.append(" WHERE ");
                    sql.append("download_state");
                    sql.append(" = ");
                    sql.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                    sql.append(" AND ");
                    sql.append("sid");
                    sql.append(" in ( ");
                    sql.append(sidStringBuilder);
                    sql.append(" )");
                    break;
                // Only rows whose download_state is not 4 and whose status is 0.
                case STATE_UN_OFFLINE:
                    sql.append("SELECT * FROM ");
                    sql.append("SongCache");
                    sql.append(" WHERE ");
                    sql.append("download_state");
                    sql.append(" != ");
                    sql.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                    sql.append(" AND ");
                    sql.append("status");
                    sql.append(" = 0 ");
                    sql.append(" AND ");
                    sql.append("sid");
                    sql.append(" in ( ");
                    sql.append(sidStringBuilder);
                    sql.append(" )");
                    break;
            }
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
            if (!cursor.isClosed() && cursor.getCount() > 0) {
                HashMap<String, OfflineSong> tempMap = new HashMap<String, OfflineSong>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    OfflineSong offlineSong = getSong(cursor);
                    if (offlineSong != null){
                        tempMap.put(offlineSong.sid, offlineSong);
                    }
                    cursor.moveToNext();
                }
                // keep the order of the requested ids
                for (String item :
                        songIds) {
                    // The map is keyed by the sid as getSong rebuilds it from the integer column,
                    // so a request such as "012" would not match here. An id requested twice adds
                    // the same object twice.
                    OfflineSong offlineSong = tempMap.get(item);
                    if (offlineSong != null) {
                        songs.add(offlineSong);
                    }
                }
            }

            if (cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
            if (cursor.getCount() == 0){ //当前缓存不存在
                LogUtils.e(TAG, "当前缓存不存在，返回null");
            }else{ //当前缓存存在
                LogUtils.e(TAG, "当前缓存存在, 成功返回");
            }
        }

       return songs;
    }

    /**
     * Every cached row among the given ids, in request order.
     */
    public static List<OfflineSong> getSongsById(List<String> songIds){
        return getSongs(songIds, STATE_ALL);
    }

    /**
     * The given ids whose rows have download_state 4.
     */
    public static List<OfflineSong> getOfflineSongsById(List<String> songIds){
        return getSongs(songIds, STATE_OFFLINE);
    }

    /**
     * The given ids whose rows have download_state other than 4 and status 0.
     */
    public static List<OfflineSong> getUnOfflineSongsById(List<String> songIds){
        return getSongs(songIds, STATE_UN_OFFLINE);
    }

    /**
     * Deletes all the given sids with a single DELETE whose IN list holds escaped ids, for example
     * '12', '7'. Local files and the cached liked list are left untouched, so a deleted liked song
     * stays in allRedHeartSongs until the next getAllRedHeartSongs. A null or empty list does
     * nothing.
     */
    public static void deleteSongs(List<OfflineSong> offlineSongs){
        if (offlineSongs != null && !offlineSongs.isEmpty()){
            List<String> songIds = new ArrayList<String>();
            for (OfflineSong item :
                    offlineSongs) {
                songIds.add(DatabaseUtils.sqlEscapeString(String.valueOf(item.sid)));
            }
            String sids = TextUtils.join(", ", songIds.toArray(new String[songIds.size()]));
            SQLiteDatabase db = getFMDatabase().getReadableDatabase();
            String deleteSQL = "DELETE FROM " + "SongCache" + " WHERE " + "sid" + " IN ( " + sids + " )";
            db.execSQL(deleteSQL);

        }
    }

    /**
     * For each song, deletes its local file, zeroes the download fields on the passed object
     * itself and writes it back with needUpdateOfflineTime set. Because offline is 0, offline_time
     * and offline_order both become 0. Each update runs on its own, with no shared transaction, so
     * an exception leaves the earlier songs already updated.
     */
    public static void updateSongsToUnOffline(List<OfflineSong> songs){
        if (songs != null && !songs.isEmpty()){
            for (OfflineSong song : songs) {
                FileUtils.deleteFile(song.localUrl);
                song.localUrl = "";
                song.downloadSize = 0;
                song.totalSize = 0;
                song.state = 0;
                song.songType = 0;
                song.offline = 0;
                update(song, true, 0);
            }
        }
    }

    /**
     * Removes one row by integer sid; the cached liked list is not changed.
     */
    public static void delete(int sid){
        SQLiteDatabase db = getFMDatabase().getReadableDatabase();
        String deleteSQL = "DELETE FROM " + "SongCache" + " WHERE " + "sid" + " = " + sid;
        db.execSQL(deleteSQL);
        LogUtils.e(TAG, "删除缓存" + sid);
    }

    /**
     * Removes every row from SongCache; allRedHeartSongs keeps whatever it held.
     */
    public static void clear(){
        SQLiteDatabase db = getFMWritableDatabase();
        String deleteSQL = "DELETE FROM " + "SongCache";
        db.execSQL(deleteSQL);
        LogUtils.e(TAG, "清空所有缓存");
    }

    /**
     * Sets like to '0' on every liked row in one statement. The cached liked list is not updated,
     * so call getAllRedHeartSongs afterwards to clear it.
     */
    public static void resetAllRedHeartOfflineSongs() {
        String deleteSQL = "UPDATE " + "SongCache" + " SET " + "like" + " = '0'"
                + " WHERE " + "like" + " = 1";
        getFMWritableDatabase().execSQL(deleteSQL);

        LogUtils.d(TAG, "resetAllRedHeartOfflineSongs()");
    }

    //未完成所有
    public static ArrayList<OfflineSong> getUnCompletedSongs(){
        // Rows with download_state neither 4 nor 0 and with the programme song_type, ordered by
        // offline_time ascending and then offline_order ascending.
        return  getSongsByDownloadState(STATE_UN_COMPLETE);
    }
    //已完成所有
    public static ArrayList<OfflineSong> getCompletedSongs(){
        // Rows with download_state 4 and the programme song_type, most recent offline_time first.
        return getSongsByDownloadState(STATE_COMPLETE);
    }
    //已完成红心
    public static ArrayList<OfflineSong> getCompletedRedHeartSongs(){
        // Same as getCompletedSongs with the extra condition like = 1.
        return getSongsByDownloadState(STATE_COMPLETE_RED_HEART);
    }

    private static ArrayList<OfflineSong> getSongsByDownloadState(int state){
        return  getSongsByDownloadState(state, null);
    }

    /**
     * Builds one of three SELECTs from state and maps every returned row through getSong, in the
     * order the query sorts them. The tab argument is not read. Rows come back unfiltered by
     * RedHeartIdUtils, unlike the liked lists built by getRedHeartByState.
     */
    private static ArrayList<OfflineSong> getSongsByDownloadState(int state, String tab){
        SQLiteDatabase db = getFMWritableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();

        switch (state){
            // Completed: download_state 4, programme song_type, newest offline_time first.
            case STATE_COMPLETE:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" = ");
                sqlBuilder.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("song_type");
                sqlBuilder.append(" = ");
                sqlBuilder.append(IS_PROGRAMME_SONG);
                sqlBuilder.append(" ORDER BY ");
                sqlBuilder.append("offline_time");
                sqlBuilder.append(" DESC ");
                break;
            // Uncompleted: excludes download_state 4 and 0. The two-key sort keeps a batch written
            // by updateMulti in list order, because the songs in that batch share close
            // offline_time values and differ in offline_order.
            case STATE_UN_COMPLETE:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" <> ");
                sqlBuilder.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" <> ");
                sqlBuilder.append(0);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("song_type");
                sqlBuilder.append(" = ");
                sqlBuilder.append(IS_PROGRAMME_SONG);
                sqlBuilder.append(" ORDER BY ");
                sqlBuilder.append("offline_time");
                sqlBuilder.append(" ASC, ");
                sqlBuilder.append("offline_order");
                sqlBuilder.append(" ASC ");
                break;
            // Completed and liked: like the first case, with like = 1 added.
            case STATE_COMPLETE_RED_HEART:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" = ");
                sqlBuilder.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("song_type");
                sqlBuilder.append(" = ");
                sqlBuilder.append(IS_PROGRAMME_SONG);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("like");
                sqlBuilder.append(" = 1");
                sqlBuilder.append(" ORDER BY ");
                sqlBuilder.append("offline_time");
                sqlBuilder.append(" DESC ");
                break;
        }
        LogUtils.e(TAG, "getSongsByDownloadState()->sql:" + sqlBuilder);
        Cursor cursor = db.rawQuery(sqlBuilder.toString(), new String[]{});
        ArrayList<OfflineSong> completedSongs = new ArrayList<OfflineSong>();
        // Walks from the first row to past the last, mapping each row; zero rows leave the list
        // empty.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                completedSongs.add(getSong(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor!= null && !cursor.isClosed()){
            cursor.close();
        }
        if (cursor.getCount() == 0){
            LogUtils.e(TAG, "getCompletedSongs = 0");
        }else {
            LogUtils.e(TAG, "getCompletedSongs 返回");
        }
        return completedSongs;
    }

    /**
     * Reloads all liked rows, reordered by the local id list, and stores the result as the shared
     * cache. This is the only assignment to allRedHeartSongs, and callers receive that same list
     * object.
     */
    public static List<OfflineSong> getAllRedHeartSongs() {
        allRedHeartSongs = getRedHeartByState(RED_HEART_ALL);
        return allRedHeartSongs;
    }

    public static List<OfflineSong> getAllRedHeartOfflineSongs() {
        return getRedHeartByState(RED_HEART_OFFLINE);
    }

    public static List<OfflineSong> getAllRedHeartUnOfflineSongs() {
        return getRedHeartByState(RED_HEART_UN_OFFLINE);
    }

    /**
     * Picks liked rows under one of three filters: all of them; those with download_state 4; or
     * those without download_state 4 that have status 0. The result is passed through reorder, so
     * rows whose sid is absent from the local red-heart id list are dropped.
     */
    private static ArrayList<OfflineSong> getRedHeartByState(int state){
        SQLiteDatabase db = getFMWritableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        switch (state){
            case RED_HEART_ALL:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("like");
                sqlBuilder.append(" = 1");
                break;
            case RED_HEART_OFFLINE:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" = ");
                sqlBuilder.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("like");
                sqlBuilder.append(" = 1");
                break;
            case RED_HEART_UN_OFFLINE:
                sqlBuilder.append("SELECT * FROM ");
                sqlBuilder.append("SongCache");
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("download_state");
                sqlBuilder.append(" != ");
                sqlBuilder.append(STATE_COMPLETE_RED_HEART_IN_IDS);
                sqlBuilder.append(" AND ");
                sqlBuilder.append("like");
                sqlBuilder.append(" = 1");
                sqlBuilder.append(" AND ");
                sqlBuilder.append("status");
                sqlBuilder.append(" = ");
                sqlBuilder.append("0");
                break;
        }
        LogUtils.e(TAG, "getRedHeartByState()->sql:" + sqlBuilder);
        Cursor cursor = db.rawQuery(sqlBuilder.toString(), new String[]{});
        ArrayList<OfflineSong> completedSongs = new ArrayList<OfflineSong>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                completedSongs.add(getSong(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor!= null && !cursor.isClosed()){
            cursor.close();
        }
        if (cursor.getCount() == 0){
            LogUtils.e(TAG, "getRedHeartByState is empty");
        }else {
            LogUtils.e(TAG, "getRedHeartByState not empty");
        }
        return reorder(completedSongs);
    }

    // orders the songs by the locally stored red heart id list
    private static ArrayList<OfflineSong> reorder(List<OfflineSong> songs) {
        // Indexes the rows by sid and then walks RedHeartIdUtils' local id list, emitting the
        // matching rows in that list's order. For example, rows {5, 9} with the id list ["9", "3",
        // "5"] give [9, 5]. Ids without rows are skipped, rows not in the list are dropped, and an
        // id that appears twice yields the same song twice.
        Map<String, OfflineSong> songMap = new HashMap<>();
        ArrayList<OfflineSong> offlineSongList;
        for (OfflineSong song :
                songs) {
            songMap.put(song.sid, song);
        }
        offlineSongList = new ArrayList<>();
        for (String item :
                RedHeartIdUtils.getLocalRedHeartIdList()) {
            if (item != null && songMap.containsKey(item)) {
                offlineSongList.add(songMap.get(item));
            }
        }
        return offlineSongList;
    }

    /**
     * Pairs each liked row's sid with its update_time_in_server. There is no ORDER BY, so the
     * order is whatever SQLite returns and RedHeartIdUtils does not reorder it.
     */
    public static ArrayList<RedHeartBasic> getRedHeartBasics(){
        SQLiteDatabase db = getFMWritableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("sid");
        sqlBuilder.append(" , ");
        sqlBuilder.append("update_time_in_server");
        sqlBuilder.append(" FROM ");
        sqlBuilder.append("SongCache");
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append("like");
        sqlBuilder.append(" = 1");
        LogUtils.e(TAG, "getRedHeartBasics()->sql:" + sqlBuilder);
        Cursor cursor = db.rawQuery(sqlBuilder.toString(), new String[]{});
        ArrayList<RedHeartBasic> redHeartBasicArrayList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                RedHeartBasic redHeartBasic = new RedHeartBasic(String.valueOf(cursor.getInt(cursor.getColumnIndex("sid"))), cursor.getLong(cursor.getColumnIndex("update_time_in_server")));
                redHeartBasicArrayList.add(redHeartBasic);
                cursor.moveToNext();
            }
        }
        if (cursor!= null && !cursor.isClosed()){
            cursor.close();
        }
        if (cursor.getCount() == 0){
            LogUtils.e(TAG, "getRedHeartBasics is empty");
        }else {
            LogUtils.e(TAG, "getRedHeartBasics not empty");
        }
        return redHeartBasicArrayList;
    }


    /**
     * Collects the sids of all liked rows as strings. update_time_in_server is selected but never
     * read here.
     */
    public static ArrayList<String> getRedHeartIds(){
        SQLiteDatabase db = getFMWritableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("sid");
        sqlBuilder.append(" , ");
        sqlBuilder.append("update_time_in_server");
        sqlBuilder.append(" FROM ");
        sqlBuilder.append("SongCache");
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append("like");
        sqlBuilder.append(" = 1");
        LogUtils.e(TAG, "getRedHeartIds()->sql:" + sqlBuilder);
        Cursor cursor = db.rawQuery(sqlBuilder.toString(), new String[]{});
        ArrayList<String> redHeartIds = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                redHeartIds.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("sid"))));
                cursor.moveToNext();
            }
        }
        if (cursor!= null && !cursor.isClosed()){
            cursor.close();
        }
        if (cursor.getCount() == 0){
            LogUtils.e(TAG, "deleteSongCacheTablegetRedHeartIds is empty");
        }else {
            LogUtils.e(TAG, "getRedHeartIds not empty");
        }
        return redHeartIds;
    }

    /**
     * Joins the liked sids with bare commas, for example "12,7"; with no liked rows the result is
     * an empty string.
     */
    public static String getRedHeartIdString(){
        ArrayList<String> redHeartIds = getRedHeartIds();
       return String.valueOf(TextUtils.join(",", redHeartIds));
    }

    /**
     * Recreates the SongCacheSearch table from scratch using the statement SongCache provides,
     * then fills it with every liked song. Calling getAllRedHeartSongs here also reloads the
     * shared cache as a side effect.
     */
    public static void initSongCacheSearchTable(){
        SQLiteDatabase db = getFMWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + "SongCacheSearch");
        db.execSQL(new SongCache().getCreateSearchTableStatement());
        SongCacheSearchHelper.insertMultiIfNotExist(convertSearchOfflineSongs(getAllRedHeartSongs()));
    }

    /**
     * Wraps each song in a SearchOfflineSong, keeping the order; a null or empty input gives an
     * empty list.
     */
    public static List<SearchOfflineSong> convertSearchOfflineSongs(List<OfflineSong> offlineSongs){
        List<SearchOfflineSong> songs = new ArrayList<>();
        if (offlineSongs != null && !offlineSongs.isEmpty()){
            for (OfflineSong item :
                    offlineSongs) {
                songs.add(new SearchOfflineSong(item));
            }
        }
        return songs;
    }

}
