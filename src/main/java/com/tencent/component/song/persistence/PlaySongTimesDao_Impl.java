/*
 * Runs the play-count query against PlaySongTimes for one song key and turns its single column
 * into a nullable count.
 */
package com.tencent.component.song.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

/**
 * Room implementation of {@link PlaySongTimesDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaySongTimesDao_Impl implements PlaySongTimesDao {
    private final RoomDatabase __db;

    public PlaySongTimesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public Integer getPlayTimes(long songKey) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT playTimes FROM PlaySongTimes WHERE songKey = ?", 1);
        statement.bindLong(1, songKey);
        __db.assertNotSuspendingTransaction();
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            // Null when the song has no row or its count is NULL, so callers can tell a song never
            // recorded from one with zero plays; only the first row is read.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : null;
        } finally {
            c.close();
            statement.release();
        }
    }
}
