/*
 * Keeps LocalSong rows in the matched_song table: get reads them all sorted by title, insert adds
 * a list in one transaction and clear empties the table. Each returns null or 0 when the helper
 * yields no database.
 */
package com.talderex.radio.database;

import com.talderex.radio.ui.fragment.local.LocalSong;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MatchedSongContract extends LocalSongEntry {
    public static final String TABLE_NAME = "matched_song";
    /**
     * ON CONFLICT FAIL makes a second row with an existing sid fail instead of replacing it, which
     * insert sees as a result of -1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + getCreateTableString()
            + ", unique(sid) ON CONFLICT FAIL" + ")";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static List<LocalSong> get(SQLiteOpenHelper openHelper) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        List<LocalSong> matchedSongs = null;
        try {
            // PROJECTION is inherited from LocalSongEntry, so its column order lines up with
            // DBUtils.localSongFromCursor.
            cursor = database.query(TABLE_NAME, PROJECTION, null, null, null, null, "title");
            if (cursor == null) {
                return null;
            }

            matchedSongs = new ArrayList<LocalSong>();
            while (cursor.moveToNext()) {
                LocalSong matchedSong = DBUtils.localSongFromCursor(cursor);
                matchedSongs.add(matchedSong);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return matchedSongs;
    }

    /**
     * Returns the number of rows actually added and 0 for a null list; with two songs sharing one
     * sid, the second fails the unique constraint and the count is 1.
     */
    public static int insert(List<LocalSong> matchedSongs, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null || matchedSongs == null) {
            return 0;
        }

        int count = 0;
        try {
            database.beginTransaction();

            for (LocalSong matchedSong : matchedSongs) {
                long result = database.insert(TABLE_NAME, null, DBUtils.localSongToValues(matchedSong));
                if (result != -1) {
                    ++count;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        return count;
    }

    public static int clear(SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        int deleteCount = 0;
        try {
            database.beginTransaction();
            // A null where clause removes every row, and delete returns how many were removed.
            deleteCount = database.delete(TABLE_NAME, null, null);
            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        return deleteCount;
    }
}
