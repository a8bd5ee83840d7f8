/*
 * Maps entities to rows and back by hand. bindAll fills the twelve columns in COLUMNS order for
 * both insert and update. read turns a cursor into entities through the constructor's parameter
 * order. observe wraps read in a Flowable fed by the invalidation tracker. Each write runs in its
 * own transaction, so a list is written completely or not at all.
 */
package com.tencent.blackkey.backend.frameworks.download.persistence.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Room implementation of {@link DownloadDao} (written out as the annotation processor would); the
 * queries are re-run whenever the invalidation tracker reports a change of the table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
    // This order must match the indexes in bindAll and the parameter order of the DownloadEntity
    // constructor.
    private static final String COLUMNS = "`dataId`,`args`,`model`,`currentUri`,`uriExpiration`,`filename`,`saveDirPath`,`ended`,`startWhenReady`,`error`,`errorCode`,`errorMessage`";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DownloadEntity> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<DownloadEntity> __updateAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public DownloadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<DownloadEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DownloadEntity` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
                bindAll(stmt, value);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
            @Override
            public String createQuery() {
                // The WHERE placeholder is parameter 13, after the twelve columns that bindAll
                // fills.
                return "UPDATE OR ABORT `DownloadEntity` SET `dataId` = ?,`args` = ?,`model` = ?,`currentUri` = ?,`uriExpiration` = ?,`filename` = ?,`saveDirPath` = ?,`ended` = ?,`startWhenReady` = ?,`error` = ?,`errorCode` = ?,`errorMessage` = ? WHERE `dataId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
                bindAll(stmt, value);
                // The key is bound both as the new dataId and as the row to match, so an update
                // never changes a row's key.
                stmt.bindString(13, value.getKey());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DownloadEntity WHERE dataId = ?";
            }
        };
    }

    // Booleans are stored as 1 or 0, and only errorMessage is written as SQL NULL when absent.
    private static void bindAll(SupportSQLiteStatement stmt, DownloadEntity value) {
        stmt.bindString(1, value.getKey());
        stmt.bindString(2, value.getArgs());
        stmt.bindString(3, value.getModel());
        stmt.bindString(4, value.getUrl());
        stmt.bindLong(5, value.getUriExpiration());
        stmt.bindString(6, value.getPath());
        stmt.bindString(7, value.getRoot());
        stmt.bindLong(8, value.isEnded() ? 1 : 0);
        stmt.bindLong(9, value.isRunning() ? 1 : 0);
        stmt.bindLong(10, value.getError());
        stmt.bindLong(11, value.getErrorCode());
        if (value.getErrorMessage() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, value.getErrorMessage());
        }
    }

    private List<DownloadEntity> read(String sql, String arg) {
        // The query takes one argument when arg is given and none otherwise, as for the unfiltered
        // SELECT.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, arg == null ? 0 : 1);
        if (arg != null) {
            statement.bindString(1, arg);
        }
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            final List<DownloadEntity> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                int msg = c.getColumnIndexOrThrow("errorMessage");
                // Values are read in constructor order; any nonzero ended or startWhenReady value
                // reads as true.
                result.add(new DownloadEntity(
                        c.getString(c.getColumnIndexOrThrow("dataId")),
                        c.getString(c.getColumnIndexOrThrow("args")),
                        c.getString(c.getColumnIndexOrThrow("model")),
                        c.getString(c.getColumnIndexOrThrow("currentUri")),
                        c.getLong(c.getColumnIndexOrThrow("uriExpiration")),
                        c.getString(c.getColumnIndexOrThrow("filename")),
                        c.getString(c.getColumnIndexOrThrow("saveDirPath")),
                        c.getInt(c.getColumnIndexOrThrow("ended")) != 0,
                        c.getInt(c.getColumnIndexOrThrow("startWhenReady")) != 0,
                        c.getInt(c.getColumnIndexOrThrow("error")),
                        c.getLong(c.getColumnIndexOrThrow("errorCode")),
                        c.isNull(msg) ? null : c.getString(msg)));
            }
            return result;
        } finally {
            // Runs even when reading fails, so the cursor is closed and the pooled query returned
            // every time.
            c.close();
            statement.release();
        }
    }

    /**
     * Emits the rows now and again after every change of the table, until cancelled.
     */
    private Flowable<List<DownloadEntity>> observe(final String sql, final String arg) {
        // LATEST backpressure means a slow subscriber skips intermediate lists and gets only the
        // newest one.
        return Flowable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer("DownloadEntity") {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    // An invalidation that arrives after cancellation does not re-read the table.
                    if (!emitter.isCancelled()) {
                        emitter.onNext(read(sql, arg));
                    }
                }
            };
            // The observer is registered before the first read, so a change made right after that
            // read still causes a new emission.
            __db.getInvalidationTracker().addObserver(observer);
            // Cancelling the Flowable unregisters the observer, so the tracker stops triggering
            // reads for it.
            emitter.setCancellable(() -> __db.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(read(sql, arg));
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<List<DownloadEntity>> query() {
        return observe("SELECT * FROM DownloadEntity", null);
    }

    @Override
    public Flowable<List<DownloadEntity>> queryModel(String model) {
        return observe("SELECT * FROM DownloadEntity WHERE model = ?", model);
    }

    @Override
    public List<DownloadEntity> queryByKey(String key) {
        return read("SELECT * FROM DownloadEntity WHERE dataId = ?", key);
    }

    @Override
    public void insert(List<DownloadEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(List<DownloadEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each entity is updated by its key inside the one transaction; the number of rows
            // changed is ignored.
            __updateAdapter.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(String key) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken here and handed back in the finally block, even when the
        // delete fails.
        final SupportSQLiteStatement stmt = __preparedStmtOfDelete.acquire();
        stmt.bindString(1, key);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(stmt);
        }
    }
}
