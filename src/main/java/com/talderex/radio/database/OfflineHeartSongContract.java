/*
 * Keeps offline songs with a weight in the offline_heart_songs table: the OfflineSongEntry columns
 * plus song_weight NOT NULL and a unique sid. New rows go through
 * DBUtils.offlineSongToHeartValues, which sets weight 500; update rewrites the song columns and
 * keeps the weight, while updateWeight changes only song_weight and like. Each write runs in its
 * own transaction, and each method returns null, -1 or 0, or does nothing, when the helper yields
 * no database.
 */
package com.talderex.radio.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineSong;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OfflineHeartSongContract {
    public static final String TABLE_NAME = "offline_heart_songs";
    /**
     * Names the song_weight column for ordering; get passes no order, so its rows come back in no
     * specified order.
     */
    public static final String SORT_ORDER = "song_weight";
    /**
     * song_weight is NOT NULL, so an insert must supply it; values from offlineSongToValues alone
     * would fail here, which is why inserts use offlineSongToHeartValues.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + OfflineSongEntry.getCreateTableString()
            + "," + "song_weight" + " INTEGER NOT NULL" + ","
            + "unique(sid) ON CONFLICT FAIL" + ")";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Each row is mapped by offlineHeartSongFromCursor, which reads the weight from position 18 of
     * OFFLINE_HEART_PROJECTION.
     */
    public static List<OfflineHeartSong> get(SQLiteOpenHelper openHelper) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        List<OfflineHeartSong> offlineHeartSongs = null;
        try {
            cursor = database.query(TABLE_NAME, DBUtils.OFFLINE_HEART_PROJECTION, null, null, null, null, null, null);
            if (cursor == null) {
                return null;
            }

            offlineHeartSongs = new ArrayList<OfflineHeartSong>();
            while (cursor.moveToNext()) {
                OfflineHeartSong offlineHeartSong = DBUtils.offlineHeartSongFromCursor(cursor);
                offlineHeartSongs.add(offlineHeartSong);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return offlineHeartSongs;
    }

    /**
     * Returns the new row id, or -1 when there is no database or the sid is already stored and ON
     * CONFLICT FAIL rejects the row.
     */
    public static long insert(OfflineSong offlineSong, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return -1;
        }

        long id;
        database.beginTransaction();
        try {
            // put offline heart song with initial weight value
            id = database.insert(TABLE_NAME, null, DBUtils.offlineSongToHeartValues(offlineSong));

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return id;
    }

    /**
     * An empty list yields end -1, so nothing is inserted.
     */
    public static void bulkInsert(List<OfflineSong> offlineSongs, SQLiteOpenHelper openHelper) {
        bulkInsert(offlineSongs, 0, offlineSongs.size() - 1, openHelper);
    }

    /**
     * Inserts the inclusive index range start to end in one transaction; every row starts at
     * weight 500, and a row rejected for a duplicate sid is skipped without stopping the rest.
     */
    public static void bulkInsert(List<OfflineSong> offlineSongs, int start, int end, SQLiteOpenHelper openHelper) {
        if ((start > end || start < 0) || end >= offlineSongs.size())
        {
            return;
        }

        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return;
        }

        database.beginTransaction();
        try {
            int i = start;
            while (i <= end && i < offlineSongs.size()) {
                database.insert(TABLE_NAME, null, DBUtils.offlineSongToHeartValues(offlineSongs.get(i)));
                ++i;
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static int delete(String sid, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }
        database.beginTransaction();
        try {
            // delete song
            final int affectedRows = database.delete(TABLE_NAME, "(sid=?)",
                    new String[]{sid});

            database.setTransactionSuccessful();

            return affectedRows;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses offlineSongToValues rather than the heart values, so a stored weight survives the
     * update while like and the other song columns are overwritten from the song.
     */
    public static int update(OfflineSong offlineSong, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        int updatedCount = 0;
        database.beginTransaction();

        try {
            updatedCount = database.update(TABLE_NAME, DBUtils.offlineSongToValues(offlineSong),
                    "sid=?", new String[]{offlineSong.sid});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return updatedCount;
    }

    /**
     * Sets song_weight and like together on the row with this sid; for example, a weight of 620
     * and like 1 on a stored sid returns 1, and an unknown sid returns 0.
     */
    public static int updateWeight(String sid, int weight, int like, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        int updatedCount = 0;
        database.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("song_weight", weight);
            values.put("like", like);
            updatedCount = database.update(TABLE_NAME, values,
                    "sid=?", new String[]{sid});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return updatedCount;
    }

    public static int clear(SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        int deleteCount = 0;
        database.beginTransaction();
        try {
            deleteCount = database.delete(TABLE_NAME, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return deleteCount;
    }
}
