/*
 * Carries out SplashDao's three operations on Room's runtime: an insertion adapter writes each
 * Splash as an INSERT OR REPLACE row, a shared statement empties the table, and queryValid maps
 * matching rows back to Splash objects. Writes run in a transaction that commits only when the
 * statement returns normally, and every operation first asserts it is not inside a suspending
 * transaction. A null from the date converter is stored and bound as SQL NULL.
 */
package com.tencent.blackkey.frontend.usecase.splash.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.blackkey.frontend.usecase.splash.persistence.Converters;
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room implementation of {@link SplashDao} over the Splash table of SplashDatabase_Impl (written
 * out as the annotation processor would); dates go through {@link Converters}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SplashDao_Impl implements SplashDao {
    // This order fixes placeholders 1 to 18 in bind; a new column needs a name here, one more ?
    // and a bind call at the matching index.
    private static final String COLUMNS = "`flashId`,`name`,`subName`,`contentType`,`jumpOver`,`startTime`,`endTime`,`jumpScheme`,`resType`,`resUrl`,`displayTime`,`pic480x800`,`pic640x960`,`pic720x1280`,`pic640x1136`,`pic750x1334`,`pic1125x2436`,`pic1080x1920`";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Splash> __insertionAdapterOfSplash;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SplashDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSplash = new EntityInsertionAdapter<Splash>(__db) {
            @Override
            public String createQuery() {
                // A row that clashes with an existing key replaces it, matching the REPLACE
                // strategy on insertAll.
                return "INSERT OR REPLACE INTO `Splash` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Splash value) {
                stmt.bindLong(1, value.getFlashId());
                // These strings must be non-null, since bindString takes no null.
                stmt.bindString(2, value.getName());
                stmt.bindString(3, value.getSubName());
                stmt.bindLong(4, value.getContentType());
                stmt.bindLong(5, value.getJumpOver());
                // Null start or end times bind as NULL, which queryValid reads as no limit.
                bindDate(stmt, 6, value.getStartTime());
                bindDate(stmt, 7, value.getEndTime());
                stmt.bindString(8, value.getJumpScheme());
                stmt.bindLong(9, value.getResType());
                stmt.bindString(10, value.getResUrl());
                stmt.bindLong(11, value.getDisplayTime());
                stmt.bindString(12, value.getPic480x800());
                stmt.bindString(13, value.getPic640x960());
                stmt.bindString(14, value.getPic720x1280());
                stmt.bindString(15, value.getPic640x1136());
                stmt.bindString(16, value.getPic750x1334());
                stmt.bindString(17, value.getPic1125x2436());
                stmt.bindString(18, value.getPic1080x1920());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Splash";
            }
        };
    }

    private static void bindDate(SupportSQLiteStatement stmt, int index, Date date) {
        Long time = Converters.dateToTimestamp(date);
        if (time == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, time);
        }
    }

    @Override
    public List<Splash> queryValid(Date now) {
        final String sql = "SELECT * FROM Splash WHERE (startTime IS NULL OR startTime <= ?) AND (endTime IS NULL OR endTime >= ?)";
        // Two placeholders, both bound to the same instant.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        Long time = Converters.dateToTimestamp(now);
        // For example, with now at 500, a row with start 400 and end null matches, but start 600
        // or end 499 does not. If now converts to null, both comparisons yield NULL and only rows
        // with no start and no end match.
        for (int i = 1; i <= 2; i++) {
            if (time == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, time);
            }
        }
        __db.assertNotSuspendingTransaction();
        // There is no cancellation signal, and all rows are read before returning.
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // No rows give an empty list, not null.
            final List<Splash> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow Splash's constructor order; columns are found by name, so a
                // missing one throws instead of shifting values.
                result.add(new Splash(
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "flashId")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "subName")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "contentType")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "jumpOver")),
                        readDate(cursor, "startTime"),
                        readDate(cursor, "endTime"),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "jumpScheme")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "resType")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "resUrl")),
                        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "displayTime")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic480x800")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic640x960")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic720x1280")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic640x1136")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic750x1334")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic1125x2436")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pic1080x1920"))));
            }
            return result;
        } finally {
            // Runs even when reading throws, closing the cursor and returning the query to Room's
            // pool.
            cursor.close();
            statement.release();
        }
    }

    private static Date readDate(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        // NULL is checked first so it stays null instead of being read by getLong as 0.
        return Converters.fromTimestamp(cursor.isNull(index) ? null : cursor.getLong(index));
    }

    @Override
    public void insertAll(List<Splash> splashes) {
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and none of the rows are kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSplash.insert(splashes);
            __db.setTransactionSuccessful();
        } finally {
            // Commits or rolls back depending on whether setTransactionSuccessful ran.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the shared statement is
        // reused even after a failure.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row; the returned count is ignored.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }
}
