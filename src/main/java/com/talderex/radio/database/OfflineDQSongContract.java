/*
 * Stores OfflineSong rows in the offline_dq_songs table, whose columns come from OfflineSongEntry
 * plus a unique sid. get reads the rows through DBUtils.OFFLINE_PROJECTION, while deletes and
 * updates find rows by sid. Every write wraps its statement in its own transaction; where a method
 * returns from inside try, the finally block still ends the transaction after it was marked
 * successful, so the change is committed.
 */
package com.talderex.radio.database;

import com.talderex.radio.model.OfflineSong;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OfflineDQSongContract {
    public static final String TABLE_NAME = "offline_dq_songs";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + OfflineSongEntry.getCreateTableString()
            + ", unique(sid) ON CONFLICT FAIL" + ")";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static List<OfflineSong> get(SQLiteOpenHelper openHelper) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        List<OfflineSong> offlineSongs = null;
        try {
            // SQLite column names are case-insensitive, so _ID DESC sorts on _id, highest first.
            cursor = database.query(TABLE_NAME, DBUtils.OFFLINE_PROJECTION, null, null, null,
                    null, "_ID DESC", null);
            if (cursor == null) {
                return null;
            }

            offlineSongs = new ArrayList<OfflineSong>();
            while (cursor.moveToNext()) {
                // A row whose conversion throws JsonSyntaxException or JsonIOException is logged
                // and left out, and reading goes on with the next row; any other exception still
                // propagates.
                try {
                    OfflineSong offlineSong = DBUtils.offlineSongFromCursor(cursor);
                    offlineSongs.add(offlineSong);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonIOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return offlineSongs;
    }

    /**
     * Returns the new row id, or -1 when there is no database or the insert fails, for example on
     * an sid already stored.
     */
    public static long insert(OfflineSong offlineSong, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return -1;
        }

        database.beginTransaction();
        try {
            long result = database.insert(TABLE_NAME, null, DBUtils.offlineSongToValues(offlineSong));

            database.setTransactionSuccessful();

            return result;

        } finally {
            database.endTransaction();
        }

    }

    /**
     * An empty list gives end -1, so the range check in the other overload returns without
     * touching the database.
     */
    public static void bulkInsert(List<OfflineSong> offlineSongs, SQLiteOpenHelper openHelper) {
        bulkInsert(offlineSongs, 0, offlineSongs.size() - 1, openHelper);
    }

    /**
     * start and end are inclusive indices: start 2 and end 4 inserts items 2, 3 and 4. An invalid
     * range returns silently, and per-row insert results are ignored, so a row that fails is
     * simply not stored.
     */
    public static void bulkInsert(List<OfflineSong> offlineSongs, int start, int end, SQLiteOpenHelper openHelper) {
        if ((start < 0 || start > end) || end >= offlineSongs.size()) {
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
                database.insert(TABLE_NAME, null, DBUtils.offlineSongToValues(offlineSongs.get(i)));
                ++i;
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static int delete(OfflineSong offlineSong, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        database.beginTransaction();
        try {
            // Because sid is unique, the result is 1 when the song was stored and 0 otherwise.
            int deleteCount = database.delete(TABLE_NAME, "(sid=?)",
                    new String[]{offlineSong.sid});

            database.setTransactionSuccessful();

            return deleteCount;
        } finally {
            database.endTransaction();
        }
    }

    public static int update(OfflineSong offlineSong, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        database.beginTransaction();

        try {
            // Rewrites every column offlineSongToValues supplies on the row with the same sid;
            // returns 0 when no such row exists.
            int updatedCount = database.update(TABLE_NAME, DBUtils.offlineSongToValues(offlineSong),
                    "(sid=?)", new String[]{String.valueOf(offlineSong.sid)});

            database.setTransactionSuccessful();

            return updatedCount;

        } finally {
            database.endTransaction();
        }

    }

    public static int clear(SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        database.beginTransaction();
        try {
            int deletedCount = database.delete(TABLE_NAME, null, null);
            database.setTransactionSuccessful();
            return deletedCount;
        } finally {
            database.endTransaction();
        }
    }
}
