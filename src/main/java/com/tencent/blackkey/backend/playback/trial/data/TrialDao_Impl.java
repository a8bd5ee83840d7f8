/*
 * Runs the SongTrialDao queries against the Room database. Fixed statements are built once in the
 * constructor and reused: an insertion adapter for bulk upserts and two shared statements for the
 * quota update and the full wipe. Methods taking a list of song keys instead build their SQL on
 * each call with one placeholder per key, bind the fixed arguments first and the keys after them,
 * and run it as a single statement. Every write runs in its own transaction, and query maps each
 * row back to a SongTrialData.
 */
package com.tencent.blackkey.backend.playback.trial.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link SongTrialDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrialDao_Impl implements SongTrialDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SongTrialData> __insertionAdapterOfSongTrialData;
    // Shared by updateQuota and updateCurrentTrialQuota, since both run the same UPDATE.
    private final SharedSQLiteStatement __preparedStmtOfUpdateQuota;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TrialDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSongTrialData = new EntityInsertionAdapter<SongTrialData>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes updateBulk an upsert: a stored row that conflicts with an
                // incoming one is replaced whole, pay status and timestamp included.
                return "INSERT OR REPLACE INTO `SongTrialData` (`songKey`,`uin`,`originalTrialQuota`,`currentTrialQuota`,`payStatus`,`lastUpdateTimestamp`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongTrialData value) {
                // Indexes follow the column list: songKey 1 through lastUpdateTimestamp 6.
                stmt.bindLong(1, value.getSongKey());
                stmt.bindString(2, value.getUin());
                stmt.bindLong(3, value.getOriginalTrialQuota());
                stmt.bindLong(4, value.getCurrentTrialQuota());
                stmt.bindLong(5, value.getPayStatus());
                stmt.bindLong(6, value.getLastUpdateTimestamp());
            }
        };
        // Lets the compiled UPDATE be reused across calls; each acquire must be matched by a
        // release.
        this.__preparedStmtOfUpdateQuota = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE SongTrialData SET currentTrialQuota = ?, lastUpdateTimestamp = ? WHERE songKey = ? AND uin = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM SongTrialData";
            }
        };
    }

    @Override
    public void updateBulk(List<SongTrialData> data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserts the whole list inside one transaction, so a failure part way leaves none of
            // it stored.
            __insertionAdapterOfSongTrialData.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateQuota(long songKey, String uin, int quota, long timestamp) {
        // Delegates, so both names share one statement and one behaviour.
        updateCurrentTrialQuota(songKey, uin, quota, timestamp);
    }

    @Override
    public void updateCurrentTrialQuota(long songKey, String uin, int currentTrialQuota, long timestamp) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuota.acquire();
        // SET values are bound before WHERE values to match the placeholder order: quota 1,
        // timestamp 2, songKey 3, uin 4.
        _stmt.bindLong(1, currentTrialQuota);
        _stmt.bindLong(2, timestamp);
        _stmt.bindLong(3, songKey);
        _stmt.bindString(4, uin);
        __db.beginTransaction();
        try {
            // A song and account with no row update nothing; no row is created.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, even on failure, so the shared statement can be
            // acquired again.
            __preparedStmtOfUpdateQuota.release(_stmt);
        }
    }

    @Override
    public void markBought(List<Long> songKeys, String uin, long timestamp) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("UPDATE SongTrialData SET payStatus = 1, lastUpdateTimestamp = ? WHERE uin = ? AND songKey IN (");
        // One placeholder per key: keys [7, 9] give "IN (?,?)", with 7 bound at index 3 and 9 at
        // index 4, after the timestamp and the account.
        StringUtil.appendPlaceholders(_sql, songKeys.size());
        _sql.append(")");
        // Compiled afresh on each call because the placeholder count changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
        _stmt.bindLong(1, timestamp);
        _stmt.bindString(2, uin);
        int _argIndex = 3;
        for (Long _item : songKeys) {
            _stmt.bindLong(_argIndex++, _item);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeQuota(List<Long> songKeys, String uin) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("DELETE FROM SongTrialData WHERE uin = ? AND songKey IN (");
        StringUtil.appendPlaceholders(_sql, songKeys.size());
        _sql.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
        _stmt.bindString(1, uin);
        // Keys start at index 2 here, as the account is the only argument before the IN list.
        int _argIndex = 2;
        for (Long _item : songKeys) {
            _stmt.bindLong(_argIndex++, _item);
        }
        __db.beginTransaction();
        try {
            // Removes only this account's rows; the same song keys of other accounts stay.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Clears the rows of every account.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<SongTrialData> query(List<Long> songKeys) {
        StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("SELECT * FROM SongTrialData WHERE songKey IN (");
        StringUtil.appendPlaceholders(_sql, songKeys.size());
        _sql.append(")");
        // Taken from Room's query pool with room for one argument per key, and handed back by
        // release below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql.toString(), songKeys.size());
        int _argIndex = 1;
        for (Long _item : songKeys) {
            _statement.bindLong(_argIndex++, _item);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSongKey = CursorUtil.getColumnIndexOrThrow(_cursor, "songKey");
            final int _cursorIndexOfUin = CursorUtil.getColumnIndexOrThrow(_cursor, "uin");
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing one throws.
            final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTrialQuota");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTrialQuota");
            final int _cursorIndexOfPayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "payStatus");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTimestamp");
            final List<SongTrialData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the constructor's order: songKey, uin, original quota, current
                // quota, pay status, timestamp.
                _result.add(new SongTrialData(
                        _cursor.getLong(_cursorIndexOfSongKey),
                        _cursor.getString(_cursorIndexOfUin),
                        _cursor.getInt(_cursorIndexOfOriginal),
                        _cursor.getInt(_cursorIndexOfCurrent),
                        _cursor.getInt(_cursorIndexOfPayStatus),
                        _cursor.getLong(_cursorIndexOfTimestamp)));
            }
            return _result;
        } finally {
            // No matching key gives an empty list; the cursor and the pooled query are freed
            // either way.
            _cursor.close();
            _statement.release();
        }
    }
}
