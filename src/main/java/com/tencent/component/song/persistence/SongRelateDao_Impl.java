/*
 * Reads and changes the songs of an account's lists in the SongRelate table, where a list is named
 * by uin, list id and relation type. The two queries share listWhere, whose placeholders must be
 * bound in the same order each time: uin, id, type value, then one per status, then the query's
 * last argument. Writes compile their own statements and run inside a transaction, so a failure
 * leaves the list as it was.
 */
package com.tencent.component.song.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SongRelateDao} over the SongRelate table of {@link SongDatabase}.
 */
public final class SongRelateDao_Impl implements SongRelateDao {
    private final RoomDatabase __db;

    public SongRelateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * statusCount placeholders go in the IN list; with no statuses the list is empty and matches
     * no row.
     */
    private static String listWhere(int statusCount) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("relate_uin = ? AND relate_id = ? AND relate_type = ? AND status IN (");
        StringUtil.appendPlaceholders(sql, statusCount);
        sql.append(")");
        return sql.toString();
    }

    @Override
    public List<Long> querySongKeys(String uin, long id, SongRelateType type, int[] statuses, int modifyStatus) {
        String sql = "SELECT relate_song_key FROM SongRelate WHERE " + listWhere(statuses.length) + " AND modifyStatus = ? ORDER BY `order`";
        // The 4 covers uin, id, type and the final modifyStatus, so statuses {1, 2} give 6
        // arguments, with the last bound at index 6.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 4 + statuses.length);
        int i = 1;
        statement.bindString(i++, uin);
        statement.bindLong(i++, id);
        statement.bindLong(i++, type.getValue());
        for (int status : statuses) {
            statement.bindLong(i++, status);
        }
        statement.bindLong(i, modifyStatus);
        __db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            List<Long> keys = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                keys.add(c.getLong(0));
            }
            return keys;
        } finally {
            c.close();
            statement.release();
        }
    }

    @Override
    public int queryRelation(String uin, long songKey, long id, SongRelateType type, int[] statuses) {
        String sql = "SELECT relate_type FROM SongRelate WHERE " + listWhere(statuses.length) + " AND relate_song_key = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 4 + statuses.length);
        int i = 1;
        statement.bindString(i++, uin);
        statement.bindLong(i++, id);
        statement.bindLong(i++, type.getValue());
        for (int status : statuses) {
            statement.bindLong(i++, status);
        }
        statement.bindLong(i, songKey);
        __db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            // relate_type is already fixed by the WHERE clause, so a match returns type's own
            // value; no match gives -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
            statement.release();
        }
    }

    @Override
    public void insertRelations(String uin, long id, SongRelateType type, List<Long> songKeys, int status, ModifyStatus modifyStatus) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Orders start at 0 for an empty list, where MAX is NULL. Otherwise they start after
            // the highest one, so orders 0 to 4 make the new songs 5, 6 and on, in the order of
            // songKeys.
            int next = 0;
            final RoomSQLiteQuery last = RoomSQLiteQuery.acquire(
                    "SELECT MAX(`order`) FROM SongRelate WHERE relate_uin = ? AND relate_id = ? AND relate_type = ?", 3);
            last.bindString(1, uin);
            last.bindLong(2, id);
            last.bindLong(3, type.getValue());
            // Read inside the same transaction as the inserts, so the new orders and rows are
            // committed or rolled back together.
            final Cursor c = DBUtil.query(__db, last, false, null);
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    next = c.getInt(0) + 1;
                }
            } finally {
                c.close();
                last.release();
            }
            // Because of INSERT OR REPLACE, a song already in the list gets its row rewritten with
            // a new order at the end and the given status and modifyStatus; extra is always stored
            // empty.
            SupportSQLiteStatement stmt = __db.compileStatement(
                    "INSERT OR REPLACE INTO `SongRelate` (`relate_uin`,`relate_id`,`relate_type`,`relate_song_key`,`order`,`status`,`modifyStatus`,`extra`) VALUES (?,?,?,?,?,?,?,?)");
            for (Long key : songKeys) {
                stmt.bindString(1, uin);
                stmt.bindLong(2, id);
                stmt.bindLong(3, type.getValue());
                stmt.bindLong(4, key);
                stmt.bindLong(5, next++);
                stmt.bindLong(6, status);
                // Stored by ordinal, so MODIFY_STATUS_ADD is written as 1.
                stmt.bindLong(7, modifyStatus.ordinal());
                stmt.bindString(8, "");
                stmt.executeInsert();
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteRelations(String uin, long id, SongRelateType type, List<Long> songKeys) {
        // Returning early keeps an empty IN list from being sent and skips an empty transaction.
        if (songKeys.isEmpty()) {
            return;
        }
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("DELETE FROM SongRelate WHERE relate_uin = ? AND relate_id = ? AND relate_type = ? AND relate_song_key IN (");
        StringUtil.appendPlaceholders(sql, songKeys.size());
        sql.append(")");
        __db.assertNotSuspendingTransaction();
        // The statement is compiled and bound before the transaction; only its execution is inside
        // it.
        SupportSQLiteStatement stmt = __db.compileStatement(sql.toString());
        int i = 1;
        stmt.bindString(i++, uin);
        stmt.bindLong(i++, id);
        stmt.bindLong(i++, type.getValue());
        for (Long key : songKeys) {
            stmt.bindLong(i++, key);
        }
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
