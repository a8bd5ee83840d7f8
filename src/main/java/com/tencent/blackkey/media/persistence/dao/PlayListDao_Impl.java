/*
 * Runs PlayListDao's lookup and batch update against table PlayMedia, sharing one update adapter
 * built in the constructor.
 */
package com.tencent.blackkey.media.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import dordara.paradox.data.store.model.MediaRecord;

import java.util.List;

/**
 * Room implementation of {@link PlayListDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayListDao_Impl implements PlayListDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<MediaRecord> __updateAdapterOfMediaRecord;

    public PlayListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__updateAdapterOfMediaRecord = MediaRecordRows.updateAdapter(__db);
    }

    @Override
    public MediaRecord findByUri(String uri) {
        // The bound uri is a LIKE pattern: % and _ in it are wildcards, and ASCII letters match
        // regardless of case; an empty result gives null.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM PlayMedia WHERE uri LIKE ? LIMIT 1", 1);
        statement.bindString(1, uri);
        __db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            return c.moveToFirst() ? MediaRecordRows.read(c) : null;
        } finally {
            // Closing the cursor comes before release, which returns the statement to Room's
            // shared pool.
            c.close();
            statement.release();
        }
    }

    @Override
    public void updateAll(List<MediaRecord> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // One transaction covers the whole list: a throw skips setTransactionSuccessful, so
            // endTransaction rolls back every row.
            __updateAdapterOfMediaRecord.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
