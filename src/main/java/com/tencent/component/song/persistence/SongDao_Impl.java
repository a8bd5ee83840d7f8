/*
 * Reads, writes and deletes SongInfo rows of the Song table. Every read goes through the static
 * query helper, which maps each cursor row with SongRows.read and closes the cursor and releases
 * the statement in a finally block. Inserts use an adapter whose SQL and bindings come from
 * SongRows, and deletes match rows by songKey alone. Each write runs in its own transaction, so a
 * failing batch leaves the table unchanged.
 */
package com.tencent.component.song.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.component.song.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link SongDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SongDao_Impl implements SongDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SongInfo> __insertionAdapterOfSong;
    private final EntityDeletionOrUpdateAdapter<SongInfo> __deletionAdapterOfSong;

    public SongDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSong = new EntityInsertionAdapter<SongInfo>(__db) {
            @Override
            public String createQuery() {
                return SongRows.INSERT;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongInfo value) {
                SongRows.bind(stmt, value);
            }
        };
        this.__deletionAdapterOfSong = new EntityDeletionOrUpdateAdapter<SongInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Song` WHERE `songKey` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongInfo value) {
                // Only the key is bound, so a delete removes the row with that songKey whatever
                // the other fields of the passed SongInfo hold.
                stmt.bindLong(1, value.key());
            }
        };
    }

    // Shared by getAll, queryByKeys and queryOne. It takes ownership of statement and releases it,
    // so callers must not reuse the statement afterwards.
    static List<SongInfo> query(RoomDatabase db, RoomSQLiteQuery statement) {
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            final List<SongInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(SongRows.read(cursor));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    static SongInfo queryOne(RoomDatabase db, long key) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Song WHERE songKey = ?", 1);
        statement.bindLong(1, key);
        List<SongInfo> result = query(db, statement);
        // An empty result gives null; otherwise the first row is returned.
        return result.isEmpty() ? null : result.get(0);
    }

    // Static so the same batch insert can run with any database and adapter. If the adapter
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back every song of the
    // batch.
    static void insertAll(RoomDatabase db, EntityInsertionAdapter<SongInfo> adapter, List<SongInfo> songs) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            adapter.insert(songs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<SongInfo> getAll() {
        return query(__db, RoomSQLiteQuery.acquire("SELECT * FROM Song", 0));
    }

    @Override
    public List<SongInfo> queryByKeys(long[] keys) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM Song WHERE songKey IN (");
        // One placeholder per key, bound 1-based below: keys {7, 9} give IN (?,?) bound to 7 and
        // 9. With no ORDER BY, the rows do not follow the order of keys, and a key given twice
        // still matches its row once.
        StringUtil.appendPlaceholders(sql, keys.length);
        sql.append(")");
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), keys.length);
        for (int i = 0; i < keys.length; i++) {
            statement.bindLong(i + 1, keys[i]);
        }
        return query(__db, statement);
    }

    @Override
    public SongInfo queryByKey(long key) {
        return queryOne(__db, key);
    }

    @Override
    public void insertAll(List<SongInfo> songs) {
        insertAll(__db, __insertionAdapterOfSong, songs);
    }

    @Override
    public void insert(SongInfo song) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSong.insert(song);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<SongInfo> songs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete statement once for each song, all inside this
            // transaction.
            __deletionAdapterOfSong.handleMultiple(songs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
