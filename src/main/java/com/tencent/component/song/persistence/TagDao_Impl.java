/*
 * Hand-written Room DAO for TagDao. Lookups go to SongDao_Impl.queryOne by song key, and saves go
 * through one EntityInsertionAdapter that is built in the constructor. Each call to deleteByPaths
 * builds its own SQL, because the number of placeholders depends on how many paths it gets.
 */
package com.tencent.component.song.persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongType;

import java.util.List;

/**
 * Room implementation of {@link TagDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDao_Impl implements TagDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SongInfo> __insertionAdapterOfSong;

    public TagDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter compiles SongRows.INSERT and binds each song with SongRows.bind, so the
        // column list is kept in one place and saveSongs reuses the adapter.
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
    }

    /**
     * The key is made from id and type, so this is a lookup by key.
     */
    @Override
    public SongInfo findSong(long id, SongType type) {
        return SongDao_Impl.queryOne(__db, SongInfo.makeSongKey(id, type));
    }

    @Override
    public SongInfo findByKey(long key) {
        return SongDao_Impl.queryOne(__db, key);
    }

    @Override
    public void saveSongs(List<SongInfo> songs) {
        SongDao_Impl.insertAll(__db, __insertionAdapterOfSong, songs);
    }

    @Override
    public void deleteByPaths(List<String> paths) {
        // Room throws here when this blocking call is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("DELETE FROM Song WHERE localPath IN (");
        // One placeholder per path, so three paths give IN (?,?,?). The loop below must bind
        // exactly paths.size() values.
        StringUtil.appendPlaceholders(sql, paths.size());
        sql.append(")");
        final SupportSQLiteStatement stmt = __db.compileStatement(sql.toString());
        int index = 1;
        for (String path : paths) {
            // A null path binds NULL, which matches no row, because a comparison with NULL is
            // never true in SQL.
            if (path == null) {
                stmt.bindNull(index++);
            } else {
                stmt.bindString(index++, path);
            }
        }
        // Without setTransactionSuccessful, endTransaction rolls back the delete, so an exception
        // from executeUpdateDelete leaves the table as it was.
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
