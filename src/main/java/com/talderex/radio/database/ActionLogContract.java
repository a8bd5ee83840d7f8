/*
 * Persists play-log records in the action_log table and reads them back as PlayLog objects. Every
 * method asks the helper it is given for a database and returns null, 0 or nothing when none is
 * available. get reads up to a row limit, insert adds a list in one transaction, getCount reports
 * the row total and delete removes up to a row limit. get and delete both apply LIMIT without
 * ORDER BY, so SQLite decides which rows they pick.
 */
package com.talderex.radio.database;

import android.content.ContentValues;

import com.talderex.radio.apimodel.PlayLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class ActionLogContract {
    public static final String TABLE_NAME = "action_log";
    /**
     * _id is INTEGER PRIMARY KEY, so SQLite fills it in when toContentValues leaves it out; the
     * column mode holds PlayLog.playMode and source holds playSource.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
            + "sid TEXT,pid INTEGER,type TEXT,mode TEXT,source TEXT,time TEXT)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final String[] PROJECTION = {
            "sid",
            "pid",
            "mode",
            "source",
            "type",
            "time",
    };

    /**
     * Returns null when there is no database or cursor, otherwise at most count rows, possibly an
     * empty list; count becomes the LIMIT text, so count 50 yields LIMIT 50 and count 0 yields an
     * empty list.
     */
    public static List<PlayLog> get(SQLiteOpenHelper openHelper, int count) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        List<PlayLog> logs = null;
        try {
            cursor = database.query(TABLE_NAME, PROJECTION, null, null, null, null, null, String.valueOf(count));
            if (cursor == null) {
                return null;
            }

            logs = new ArrayList<PlayLog>();
            // Indices are looked up by name once before the loop, so the order of PROJECTION does
            // not matter here.
            int sidIndex = cursor.getColumnIndex("sid");
            int pidIndex = cursor.getColumnIndex("pid");
            int typeIndex = cursor.getColumnIndex("type");
            int modeIndex = cursor.getColumnIndex("mode");
            int sourceIndex = cursor.getColumnIndex("source");
            int timeIndex = cursor.getColumnIndex("time");
            while (cursor.moveToNext()) {
                PlayLog log = new PlayLog();
                log.sid = cursor.getString(sidIndex);
                log.pid = cursor.getInt(pidIndex);
                log.type = cursor.getString(typeIndex);
                log.playMode = cursor.getString(modeIndex);
                log.playSource = cursor.getString(sourceIndex);
                log.time = cursor.getString(timeIndex);

                logs.add(log);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return logs;
    }

    /**
     * Counts only inserts that return a positive row id; a row whose insert reports failure is
     * left out of the count while the rest of the list is still committed in the same transaction.
     */
    public static int insert(List<PlayLog> logs, SQLiteOpenHelper openHelper) {
        final SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }

        int count = 0;
        database.beginTransaction();
        try {
            for (PlayLog log : logs) {
                final long row = database.insert(TABLE_NAME, null, toContentValues(log));
                if (row > 0) {
                    ++count;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return count;
    }

    /**
     * Builds the statement by string concatenation: with limit 20 it runs DELETE FROM action_log
     * WHERE _id IN (SELECT _id FROM action_log LIMIT 20), and in SQLite a negative limit lifts the
     * bound, so every row is removed.
     */
    public static void delete(int limit, SQLiteOpenHelper openHelper) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        if (database == null) {
            return;
        }

        database.beginTransaction();
        try {
            String subClause = "SELECT _id FROM " + TABLE_NAME + " LIMIT " + limit;
            String deleteClause = "DELETE FROM " + TABLE_NAME + " WHERE _id IN (" + subClause + ")";
            database.execSQL(deleteClause);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so moving to the first row and reading column 0
     * gives the total; 0 is returned when no database or cursor is available.
     */
    public static int getCount(SQLiteOpenHelper openHelper) {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        if (database == null) {
            return 0;
        }

        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return 0;
            }

            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private static ContentValues toContentValues(PlayLog log) {
        ContentValues values = new ContentValues();
        values.put("sid", log.sid);
        values.put("pid", log.pid);
        values.put("type", log.type);
        values.put("mode", log.playMode);
        values.put("source", log.playSource);
        values.put("time", log.time);

        return values;
    }
}
