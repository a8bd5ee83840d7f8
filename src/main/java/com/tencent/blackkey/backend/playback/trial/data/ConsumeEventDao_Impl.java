/*
 * Stores and reads pending trial play events in the SongTrialConsumeEvent table through Room. Two
 * adapters, built once in the constructor, hold the insert and delete SQL and bind an event's
 * fields into it. insert and delete each run their adapter in a transaction of their own on the
 * shared database, while getByUin runs a one-off query and maps every row back to an event. Delete
 * matches rows by song key, account and timestamp, so events read by getByUin can be passed back
 * to delete to remove exactly those rows.
 */
package com.tencent.blackkey.backend.playback.trial.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link ConsumeEventDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsumeEventDao_Impl implements ConsumeEventDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SongTrialConsumeEvent> __insertionAdapterOfEvent;
    private final EntityDeletionOrUpdateAdapter<SongTrialConsumeEvent> __deletionAdapterOfEvent;

    public ConsumeEventDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new EntityInsertionAdapter<SongTrialConsumeEvent>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE: inserting an event that conflicts with a stored row replaces that
                // row instead of throwing.
                return "INSERT OR REPLACE INTO `SongTrialConsumeEvent` (`bizType`,`bizId`,`songKey`,`uin`,`timestamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongTrialConsumeEvent value) {
                stmt.bindLong(1, value.getBizType());
                stmt.bindLong(2, value.getBizId());
                stmt.bindLong(3, value.getSongKey());
                stmt.bindString(4, value.getUin());
                stmt.bindLong(5, value.getTimestamp());
            }
        };
        this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<SongTrialConsumeEvent>(__db) {
            @Override
            public String createQuery() {
                // bizType and bizId are not part of the match, so two stored events that differ
                // only in those are both removed.
                return "DELETE FROM `SongTrialConsumeEvent` WHERE `songKey` = ? AND `uin` = ? AND `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongTrialConsumeEvent value) {
                // Indexes 1 to 3 fill songKey, uin and timestamp of the WHERE clause, in that
                // order.
                stmt.bindLong(1, value.getSongKey());
                stmt.bindString(2, value.getUin());
                stmt.bindLong(3, value.getTimestamp());
            }
        };
    }

    @Override
    public void insert(SongTrialConsumeEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEvent.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; if the insert
            // threw, nothing is stored.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<SongTrialConsumeEvent> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the delete once per event inside the same transaction, so either all listed
            // events go or none do; an event matching no row removes nothing.
            __deletionAdapterOfEvent.handleMultiple(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SongTrialConsumeEvent> getByUin(String uin) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SongTrialConsumeEvent WHERE uin = ?", 1);
        _statement.bindString(1, uin);
        __db.assertNotSuspendingTransaction();
        // No cancellation signal and no cursor copy: rows are read straight from this cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the table's column order does not matter; a missing
            // column throws.
            final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "bizType");
            final int _cursorIndexOfBizId = CursorUtil.getColumnIndexOrThrow(_cursor, "bizId");
            final int _cursorIndexOfSongKey = CursorUtil.getColumnIndexOrThrow(_cursor, "songKey");
            final int _cursorIndexOfUin = CursorUtil.getColumnIndexOrThrow(_cursor, "uin");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final List<SongTrialConsumeEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes only songKey, uin and timestamp; bizType and bizId are set
                // afterwards from their own columns.
                final SongTrialConsumeEvent _item = new SongTrialConsumeEvent(
                        _cursor.getLong(_cursorIndexOfSongKey),
                        _cursor.getString(_cursorIndexOfUin),
                        _cursor.getLong(_cursorIndexOfTimestamp));
                _item.setBizType(_cursor.getInt(_cursorIndexOfBizType));
                _item.setBizId(_cursor.getLong(_cursorIndexOfBizId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when reading fails; an
            // account with no events yields an empty list.
            _cursor.close();
            _statement.release();
        }
    }
}
