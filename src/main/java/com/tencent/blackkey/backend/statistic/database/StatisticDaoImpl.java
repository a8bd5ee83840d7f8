/*
 * Implements StatisticDao on a RoomDatabase: query binds the id into a pooled statement and maps
 * each cursor row to a StatisticRecord, while delete reuses one shared prepared statement inside
 * its own transaction.
 */
package com.tencent.blackkey.backend.statistic.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link StatisticDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDaoImpl implements StatisticDao {
    private final RoomDatabase __db;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public StatisticDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // One statement object serves every delete; each acquire must be matched by a release,
        // which hands it back for the next call.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM StatisticEntity WHERE dataId = ?";
            }
        };
    }

    @Override
    public List<StatisticRecord> query(String id) {
        // A pooled query with one bind argument; the finally block releases it back to the pool
        // together with closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatisticEntity WHERE dataId = ?", 1);
        _statement.bindString(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop; a missing column throws
            // instead of reading the wrong field.
            final int _dataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
            final int _args = CursorUtil.getColumnIndexOrThrow(_cursor, "args");
            // Sized by the row count, e.g. 3 matching rows give a list of 3; no match gives an
            // empty list, not null.
            final List<StatisticRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new StatisticRecord(_cursor.getString(_dataId), _cursor.getString(_args)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindString(1, id);
        // The delete commits only if setTransactionSuccessful is reached; if executeUpdateDelete
        // throws, endTransaction rolls it back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }
}
