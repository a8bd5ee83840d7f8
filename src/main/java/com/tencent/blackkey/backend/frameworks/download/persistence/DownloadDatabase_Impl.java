/*
 * Room database implementation holding one DownloadEntity table at schema version 2.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates and drops that table and
 * forwards onCreate and onOpen to any registered RoomDatabase callbacks. Its validateMigration
 * compares the table on disk with the expected column set. The identity hash written into
 * room_master_table must match the first hash given to the helper, or opening fails.
 * getDownloadDao lazily builds a single DAO, and clearAllTables empties the table.
 */
package com.tencent.blackkey.backend.frameworks.download.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.backend.frameworks.download.persistence.dao.DownloadDao;
import com.tencent.blackkey.backend.frameworks.download.persistence.dao.DownloadDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class DownloadDatabase_Impl extends DownloadDatabase {
    /**
     * volatile lets the unlocked null check in getDownloadDao see a fully constructed DAO
     * published by another thread.
     */
    private volatile DownloadDao downloadDao;

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs inside a transaction, so the table is emptied all at once or not at
            // all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DownloadEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves pending pages into the main
            // file. VACUUM runs only when no outer transaction is still open, because SQLite
            // refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers can only watch tables named here, so any table that is added later must be
        // listed too.
        return new InvalidationTracker(this, "DownloadEntity");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2 is the schema version Room migrates to. The first hash must equal the value
        // inserted into room_master_table in createAllTables.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns must match the expectations built in validateMigration below, or the check there
                // fails when an existing file is opened.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadEntity` (`dataId` TEXT NOT NULL, `args` TEXT NOT NULL, `model` TEXT NOT NULL, `currentUri` TEXT NOT NULL, `uriExpiration` INTEGER NOT NULL, `filename` TEXT NOT NULL, `saveDirPath` TEXT NOT NULL, `ended` INTEGER NOT NULL, `startWhenReady` INTEGER NOT NULL, `error` INTEGER NOT NULL, `errorCode` INTEGER NOT NULL, `errorMessage` TEXT, PRIMARY KEY(`dataId`))");
                // One row keyed 42 stores the identity hash, which Room reads back on each open to
                // detect a schema change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"adc240a9794558fb6c8c739558effaf5\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `DownloadEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when the builder registered no callbacks. Otherwise each one
                // is invoked in list order.
                if (DownloadDatabase_Impl.this.mCallbacks != null) {
                    int size = DownloadDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DownloadDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised and before
                // callbacks run, so both can reach the open database through this instance.
                DownloadDatabase_Impl.this.mDatabase = _db;
                DownloadDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (DownloadDatabase_Impl.this.mCallbacks != null) {
                    int size = DownloadDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DownloadDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a type, a not-null flag and a primary-key position.
                // dataId is key position 1, and errorMessage is the only nullable column. For
                // example, a file whose errorMessage column was NOT NULL makes equals fail and
                // throws.
                HashMap<String, TableInfo.Column> _columnsDownloadEntity = new HashMap<>(12);
                _columnsDownloadEntity.put("dataId", new TableInfo.Column("dataId", "TEXT", true, 1));
                _columnsDownloadEntity.put("args", new TableInfo.Column("args", "TEXT", true, 0));
                _columnsDownloadEntity.put("model", new TableInfo.Column("model", "TEXT", true, 0));
                _columnsDownloadEntity.put("currentUri", new TableInfo.Column("currentUri", "TEXT", true, 0));
                _columnsDownloadEntity.put("uriExpiration", new TableInfo.Column("uriExpiration", "INTEGER", true, 0));
                _columnsDownloadEntity.put("filename", new TableInfo.Column("filename", "TEXT", true, 0));
                _columnsDownloadEntity.put("saveDirPath", new TableInfo.Column("saveDirPath", "TEXT", true, 0));
                _columnsDownloadEntity.put("ended", new TableInfo.Column("ended", "INTEGER", true, 0));
                _columnsDownloadEntity.put("startWhenReady", new TableInfo.Column("startWhenReady", "INTEGER", true, 0));
                _columnsDownloadEntity.put("error", new TableInfo.Column("error", "INTEGER", true, 0));
                _columnsDownloadEntity.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0));
                _columnsDownloadEntity.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysDownloadEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDownloadEntity = new HashSet<>(0);
                TableInfo _infoDownloadEntity = new TableInfo("DownloadEntity", _columnsDownloadEntity, _foreignKeysDownloadEntity, _indicesDownloadEntity);
                TableInfo _existingDownloadEntity = TableInfo.read(_db, "DownloadEntity");
                // The exception text shows both the expected and the found schema, so a mismatched
                // column is visible in the message.
                if (!_infoDownloadEntity.equals(_existingDownloadEntity)) {
                    StringBuilder append = new StringBuilder().append("Migration didn't properly handle DownloadEntity(com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity).\n Expected:\n").append(_infoDownloadEntity).append("\n Found:\n");
                    throw new IllegalStateException(append.append(_existingDownloadEntity).toString());
                }
            }
        }, "adc240a9794558fb6c8c739558effaf5", "362c674c460963e8067879ee4a6c0993");
        // The helper is configured with the builder's context, file name and this callback, and is
        // created by the builder's open-helper factory.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public DownloadDao getDownloadDao() {
        // This fast path avoids the lock. The second null check inside the lock keeps a single
        // instance when two threads race past the first check.
        if (downloadDao != null) {
            return downloadDao;
        }
        synchronized (this) {
            if (downloadDao == null) {
                downloadDao = new DownloadDao_Impl(this);
            }
            return downloadDao;
        }
    }
}
