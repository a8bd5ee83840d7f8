/*
 * Reads an account's song lists from the MusicTypeList table, one row per list, ordered by the
 * order column. The one query binds the uin and runs on the database the object was built with. It
 * maps each row to a MusicTypeList by column name, then closes its cursor and returns its pooled
 * statement before returning.
 */
package com.tencent.component.song.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link MusicTypeListDao} (written out as the annotation processor would).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MusicTypeListDao_Impl implements MusicTypeListDao {
    private final RoomDatabase __db;

    public MusicTypeListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<MusicTypeList> getLists(String uin) {
        // The order column is quoted with backticks because ORDER is an SQL keyword; the 1 is the
        // number of arguments to bind.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MusicTypeList WHERE uin = ? ORDER BY `order`", 1);
        statement.bindString(1, uin);
        __db.assertNotSuspendingTransaction();
        // false asks for the live cursor without copying it into memory; null passes no
        // cancellation signal.
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            final List<MusicTypeList> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Columns are looked up by name on every row, so a column missing from the table
                // makes getColumnIndexOrThrow throw instead of reading a wrong field. No matching
                // rows give an empty list.
                result.add(new MusicTypeList(
                        c.getString(c.getColumnIndexOrThrow("uin")),
                        c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getInt(c.getColumnIndexOrThrow("type")),
                        c.getInt(c.getColumnIndexOrThrow("order")),
                        c.getInt(c.getColumnIndexOrThrow("status")),
                        c.getInt(c.getColumnIndexOrThrow("modifyStatus")),
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("author")),
                        c.getString(c.getColumnIndexOrThrow("authorId")),
                        c.getInt(c.getColumnIndexOrThrow("num")),
                        c.getString(c.getColumnIndexOrThrow("pic")),
                        c.getInt(c.getColumnIndexOrThrow("condition")),
                        c.getLong(c.getColumnIndexOrThrow("fid")),
                        c.getLong(c.getColumnIndexOrThrow("create")),
                        c.getLong(c.getColumnIndexOrThrow("modify")),
                        c.getString(c.getColumnIndexOrThrow("playCount")),
                        c.getString(c.getColumnIndexOrThrow("favCount")),
                        c.getInt(c.getColumnIndexOrThrow("dirType"))));
            }
            return result;
        } finally {
            c.close();
            statement.release();
        }
    }
}
