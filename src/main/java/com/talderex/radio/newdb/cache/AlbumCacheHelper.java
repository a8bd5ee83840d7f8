/*
 * Saves albums into the AlbumCache table and reads them back, using the shared FMDatabase on every
 * call. insertOrUpdateCache checks by id whether a row exists. It then either inserts a full row
 * through a compiled statement or overwrites every column through ContentValues, and both paths
 * stamp update_time with the current time. Reads turn cursor rows back into Album objects through
 * getAlbum. getOfflineSongsByAlbumId pairs an album's stored song ids with SongCacheHelper to
 * return its offline songs. Rows are removed only by id, through delete.
 */
package com.talderex.radio.newdb.cache;

import android.content.ContentValues;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.album.Rating;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.FMDatabase;
import com.talderex.radio.utils.LogUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class AlbumCacheHelper {
    private static String TAG = "AlbumCacheHelper";

    /**
     * Looked up on every call; FMDatabase.getInstance returns the same helper after the first
     * call.
     */
    private static FMDatabase getFMDatabase() {
        return FMDatabase.getInstance(FMApp.getFMApp());

    }

    public static void insertOrUpdateCache(Album album) {
        // A null album, or one with a null or empty id, is ignored. Any other id must parse as an
        // int: "123" becomes 123, while "abc" makes parseInt throw NumberFormatException.
        if (album != null && album.id != null && !album.id.isEmpty()) {
            // The existence check and the write are separate statements with no shared
            // transaction.
            if (isExist(Integer.parseInt(album.id))) {
                update(album);
            } else {
                insert(album);
            }
        }
    }

    private static void update(Album album) {
        if (album == null) {
            return;
        }

        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase db = fmDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Rewrites every column, including id itself, so the row ends up matching this album
        // entirely rather than merging with the cached values.
        values.put(AlbumCache.id, album.id);
        values.put(AlbumCache.ssid, album.ssid);
        values.put(AlbumCache.title, album.title);
        values.put(AlbumCache.picture, album.picture);
        values.put(AlbumCache.reviews_count, album.reviewsCount);
        values.put(AlbumCache.reviews_url, album.reviewsUrl);
        values.put(AlbumCache.public_time, album.publicTime);
        values.put(AlbumCache.intro, album.intro);
        values.put(AlbumCache.link, album.link);
        values.put(AlbumCache.publisher, album.publisher);
        values.put(AlbumCache.media, album.media);
        values.put(AlbumCache.ean, album.ean);
        values.put(AlbumCache.collect_count, album.collectCount);
        values.put(AlbumCache.discs, album.discs);
        values.put(AlbumCache.collected, album.collected ? 1 : 0);
        values.put(AlbumCache.release_type, album.releaseType);
        // A missing rating is stored as three empty strings, because the rating columns are NOT
        // NULL.
        String count = "";
        String max = "";
        String value = "";
        if (album.rating != null) {
            count = album.rating.count;
            max = album.rating.max;
            value = album.rating.value;
        }
        values.put(AlbumCache.rating_count, count);
        values.put(AlbumCache.rating_max, max);
        values.put(AlbumCache.rating_value, value);
        // Uses the same singer text rule as insert, so re-saving an album read from the cache
        // keeps its singers.
        values.put(AlbumCache.singers_json, getSingerJson(album));
        values.put(AlbumCache.song_ids, album.getIds());
        values.put(AlbumCache.update_time, System.currentTimeMillis());

        // The id string goes directly into the WHERE clause. An id of 42 gives "id = 42", matching
        // the row that insertOrUpdateCache found.
        String where = AlbumCache.id + " = " + album.id;
        db.update(AlbumCache.TABLE_NAME, values, where, null);

        String tag = "更新缓存";
        LogUtils.e(TAG, tag);
    }

    /**
     * Prefers serialising the singers list. When that list is null or empty, it falls back to the
     * raw singerJson text, which is the only singer field getAlbum fills in. Otherwise it returns
     * an empty string, so the NOT NULL column still gets a value.
     */
    private static String getSingerJson(Album album) {
        String json = "";
        if (album != null) {
            if (album.singers != null && !album.singers.isEmpty()) {
                json = album.singersToJson();
            } else if (album.singerJson != null) {
                json = album.singerJson;
            }
        }
        return json;
    }

    private static void insert(Album album) {
        if (album == null) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        // These 22 columns must stay in the same order as the bindings below, from index 1 for id
        // to index 22 for update_time.
        sql.append("INSERT INTO ").append(AlbumCache.TABLE_NAME)
                .append(" (")
                .append(AlbumCache.id).append(", ")
                .append(AlbumCache.ssid).append(", ")
                .append(AlbumCache.title).append(", ")
                .append(AlbumCache.picture).append(", ")
                .append(AlbumCache.reviews_count).append(", ")
                .append(AlbumCache.reviews_url).append(", ")
                .append(AlbumCache.public_time).append(", ")
                .append(AlbumCache.intro).append(", ")
                .append(AlbumCache.link).append(", ")
                .append(AlbumCache.publisher).append(", ")
                .append(AlbumCache.media).append(", ")
                .append(AlbumCache.ean).append(", ")
                .append(AlbumCache.collect_count).append(", ")
                .append(AlbumCache.discs).append(", ")
                .append(AlbumCache.collected).append(", ")
                .append(AlbumCache.release_type).append(", ")
                .append(AlbumCache.rating_count).append(", ")
                .append(AlbumCache.rating_max).append(", ")
                .append(AlbumCache.rating_value).append(", ")
                .append(AlbumCache.singers_json).append(", ")
                .append(AlbumCache.song_ids).append(", ")
                .append(AlbumCache.update_time).append(")").append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase db = fmDatabase.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql.toString());
        statement.clearBindings();

        // The id is bound as a number to match the INTEGER PRIMARY KEY column.
        statement.bindLong(1, Integer.parseInt(album.id));
        statement.bindString(2, album.ssid);
        statement.bindString(3, album.title);
        statement.bindString(4, album.picture);
        statement.bindString(5, album.reviewsCount);
        statement.bindString(6, album.reviewsUrl);
        statement.bindString(7, album.publicTime);
        statement.bindString(8, album.intro);
        statement.bindString(9, album.link);
        statement.bindString(10, album.publisher);
        statement.bindString(11, album.media);
        statement.bindString(12, album.ean);
        statement.bindString(13, album.collectCount);
        statement.bindString(14, album.discs);
        statement.bindLong(15, album.collected ? 1 : 0);
        statement.bindString(16, album.releaseType);

        // As in update, a null rating becomes three empty strings.
        String count = "";
        String max = "";
        String value = "";
        if (album.rating != null) {
            count = album.rating.count;
            max = album.rating.max;
            value = album.rating.value;
        }
        statement.bindString(17, count);
        statement.bindString(18, max);
        statement.bindString(19, value);
        statement.bindString(20, getSingerJson(album));
        statement.bindString(21, album.getIds());

        long updateTime = System.currentTimeMillis();
        statement.bindLong(22, updateTime);
        // The statement is compiled on each call and closed right after its single insert.
        statement.executeInsert();
        statement.close();
        String tag = "插入缓存";
        LogUtils.e(TAG, tag);
    }

    /**
     * Returns every cached album, newest update_time first. The list is empty rather than null
     * when the table has no rows.
     */
    public static List<Album> getOfflineAlbums() {
        List<Album> offlineAlbums = new ArrayList<>();
        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase database = fmDatabase.getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(AlbumCache.TABLE_NAME)
                .append(" ORDER BY ").append(AlbumCache.update_time)
                .append(" DESC");
        Cursor cursor = database.rawQuery(sql.toString(), new String[]{});
        // Walks the rows in query order and turns each one into an Album through getAlbum.
        if (!cursor.isClosed() && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                offlineAlbums.add(getAlbum(cursor));
                cursor.moveToNext();
            }

        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (cursor.getCount() == 0) {
            String tag = "当前缓存不存在，返回null";
            LogUtils.e(TAG, tag);
        } else {
            String tag = "当前缓存存在, 成功返回";
            LogUtils.e(TAG, tag);
        }
        return offlineAlbums;
    }

    /**
     * Reads only the cursor's current row, which the caller has positioned. id comes back as text
     * although it is stored as INTEGER. rating is always set, even when its three columns are
     * empty. Only singerJson is filled, not the singers list.
     */
    private static Album getAlbum(Cursor cursor) {
        Album album = null;
        if (cursor != null) {
            album = new Album();
            album.id = cursor.getString(cursor.getColumnIndex(AlbumCache.id));
            album.ssid = cursor.getString(cursor.getColumnIndex(AlbumCache.ssid));
            album.title = cursor.getString(cursor.getColumnIndex(AlbumCache.title));
            album.picture = cursor.getString(cursor.getColumnIndex(AlbumCache.picture));
            album.reviewsCount = cursor.getString(cursor.getColumnIndex(AlbumCache.reviews_count));
            album.reviewsUrl = cursor.getString(cursor.getColumnIndex(AlbumCache.reviews_url));
            album.publicTime = cursor.getString(cursor.getColumnIndex(AlbumCache.public_time));
            album.intro = cursor.getString(cursor.getColumnIndex(AlbumCache.intro));
            album.link = cursor.getString(cursor.getColumnIndex(AlbumCache.link));
            album.publisher = cursor.getString(cursor.getColumnIndex(AlbumCache.publisher));
            album.media = cursor.getString(cursor.getColumnIndex(AlbumCache.media));
            album.ean = cursor.getString(cursor.getColumnIndex(AlbumCache.ean));
            album.collectCount = cursor.getString(cursor.getColumnIndex(AlbumCache.collect_count));
            album.discs = cursor.getString(cursor.getColumnIndex(AlbumCache.discs));
            // Any stored value other than 1 reads as not collected.
            album.collected = cursor.getInt(cursor.getColumnIndex(AlbumCache.collected)) == 1;
            album.releaseType = cursor.getString(cursor.getColumnIndex(AlbumCache.release_type));

            Rating rating = new Rating();
            rating.count = cursor.getString(cursor.getColumnIndex(AlbumCache.rating_count));
            rating.max = cursor.getString(cursor.getColumnIndex(AlbumCache.rating_max));
            rating.value = cursor.getString(cursor.getColumnIndex(AlbumCache.rating_value));
            album.rating = rating;

            album.singerJson = cursor.getString(cursor.getColumnIndex(AlbumCache.singers_json));
            album.songIds = cursor.getString(cursor.getColumnIndex(AlbumCache.song_ids));
            album.updateTime = cursor.getLong(cursor.getColumnIndex(AlbumCache.update_time));
        }
        return album;
    }

    /**
     * Returns the album for this id, or null when no row matches. The row is read before the
     * cursor is closed.
     */
    public static Album getAlbumById(int id) {
        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase database = fmDatabase.getWritableDatabase();
        String sql = "SELECT * FROM " + AlbumCache.TABLE_NAME + " WHERE " + AlbumCache.id + " = " + id;
        Cursor cursor = database.rawQuery(sql, new String[]{});

        Album album = null;
        if (cursor.moveToFirst()) {
            album = getAlbum(cursor);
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
            return album;
        }
    }

    /**
     * Returns null when the album is not cached or its stored song id list is empty. Otherwise
     * SongCacheHelper looks up the offline songs for those ids. The album is queried twice, first
     * by isExist and then by getAlbumById.
     */
    public static List<OfflineSong> getOfflineSongsByAlbumId(int id) {
        if (isExist(id)) {
            Album album = getAlbumById(id);
            if (album != null) {
                List<String> songIdList = album.getIdListByIdStr();
                String tag = "getOfflineSongsByAlbumId:songIdList:" + album.songIds;
                LogUtils.e(TAG, tag);
                tag = "getOfflineSongsByAlbumId:songIdList:" + album.getIdListByIdStr();
                LogUtils.e(TAG, tag);
                if (songIdList == null || songIdList.isEmpty()) {
                    return null;
                }
                return SongCacheHelper.getOfflineSongsById(songIdList);
            }
        }
        return null;
    }

    /**
     * Counts matching rows only to test for presence. Because id is the primary key, the count is
     * 0 or 1.
     */
    public static boolean isExist(int id) {
        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase database = fmDatabase.getReadableDatabase();
        String sql = "SELECT * FROM " + AlbumCache.TABLE_NAME + " WHERE " + AlbumCache.id + " = " + id;
        Cursor cursor = database.rawQuery(sql, new String[]{});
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
     * Removes the cached album with this id; an id with no row deletes nothing.
     */
    public static void delete(int id) {
        FMDatabase fmDatabase = getFMDatabase();
        SQLiteDatabase database = fmDatabase.getReadableDatabase();
        String sql = "DELETE FROM " + AlbumCache.TABLE_NAME + " WHERE " + AlbumCache.id + " = " + id;
        database.execSQL(sql);
        String tag = "删除缓存" + id;
        LogUtils.e(TAG, tag);
    }
}
