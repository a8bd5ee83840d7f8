/*
 * Room database implementation for two file-scanner tables, ScanFolderHistory and ScanIgnorePath,
 * at schema version 1. createOpenHelper supplies a delegate that creates or drops both tables,
 * forwards open and create events to registered callbacks, and validates each table's columns
 * against the expected schema. The two DAO getters each lazily build one instance, guarded by the
 * same lock on this object. clearAllTables empties both tables in one transaction and then
 * compacts the file.
 */
package com.tencent.blackkey.backend.frameworks.filescanner.persistencet;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.ScanRecordDao;
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.ScanRecordDao_Impl;
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.FileScanDao;
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.FileScanDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class ScanHistoryDatabase_Impl extends ScanHistoryDatabase {
    /**
     * folderHistoryDao caches the ScanRecordDao that scanRecordDao returns.
     */
    private volatile ScanRecordDao folderHistoryDao;
    /**
     * ignorePathDao caches the FileScanDao that fileScanDao returns.
     */
    private volatile FileScanDao ignorePathDao;

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread, unless main-thread queries were enabled on
        // the builder.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both DELETEs share one transaction, so a failure leaves both tables untouched.
            // DELETE does not reset the AUTOINCREMENT counter, so new ScanIgnorePath ids continue
            // from the previous maximum.
            _db.execSQL("DELETE FROM `ScanFolderHistory`");
            _db.execSQL("DELETE FROM `ScanIgnorePath`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint flushes the write-ahead log first. VACUUM is skipped while an
            // enclosing transaction is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are registered, so observers of either table are notified when its rows
        // change.
        return new InvalidationTracker(this, "ScanFolderHistory", "ScanIgnorePath");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. The first hash must equal the value written into room_master_table
        // below, or Room rejects the existing file on open.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The id column carries no AUTOINCREMENT, unlike ScanIgnorePath below, so SQLite
                // may reuse ids after rows are deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ScanFolderHistory` (`id` INTEGER NOT NULL, `pathHash` INTEGER NOT NULL, `lastModifiedTime` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // AUTOINCREMENT makes SQLite keep a sequence counter, so deleted ids are never
                // handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ScanIgnorePath` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pathHash` INTEGER NOT NULL, `path` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single row keyed 42 holds the identity hash that Room compares on each open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"68c9870363161fdfe0978d38f5f18b9e\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ScanFolderHistory`");
                // Both entity tables are dropped, but room_master_table is kept.
                _db.execSQL("DROP TABLE IF EXISTS `ScanIgnorePath`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were added. Otherwise each receives
                // onCreate in list order.
                if (ScanHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ScanHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ScanHistoryDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the tracker starts and before callbacks run, so
                // callbacks can already query through this instance.
                ScanHistoryDatabase_Impl.this.mDatabase = _db;
                ScanHistoryDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ScanHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ScanHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ScanHistoryDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsScanFolderHistory = new HashMap<>(4);
                // The Column arguments are the name, SQL type, not-null flag and primary-key
                // position. Only id has position 1, and all four columns are required.
                _columnsScanFolderHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsScanFolderHistory.put("pathHash", new TableInfo.Column("pathHash", "INTEGER", true, 0));
                _columnsScanFolderHistory.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "INTEGER", true, 0));
                _columnsScanFolderHistory.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysScanFolderHistory = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesScanFolderHistory = new HashSet<>(0);
                TableInfo _infoScanFolderHistory = new TableInfo("ScanFolderHistory", _columnsScanFolderHistory, _foreignKeysScanFolderHistory, _indicesScanFolderHistory);
                TableInfo _existingScanFolderHistory = TableInfo.read(_db, "ScanFolderHistory");
                // A mismatch here throws before ScanIgnorePath is checked, so only the first bad
                // table is reported.
                if (!_infoScanFolderHistory.equals(_existingScanFolderHistory)) {
                    StringBuilder append = new StringBuilder().append("Migration didn't properly handle ScanFolderHistory(com.tencent.blackkey.backend.frameworks.filescanner.persistencet.entity.ScanFolderHistory).\n Expected:\n").append(_infoScanFolderHistory).append("\n Found:\n");
                    throw new IllegalStateException(append.append(_existingScanFolderHistory).toString());
                }
                // The expected set has three required columns, with id as key position 1.
                // AUTOINCREMENT is not part of what TableInfo compares.
                HashMap<String, TableInfo.Column> _columnsScanIgnorePath = new HashMap<>(3);
                _columnsScanIgnorePath.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsScanIgnorePath.put("pathHash", new TableInfo.Column("pathHash", "INTEGER", true, 0));
                _columnsScanIgnorePath.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysScanIgnorePath = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesScanIgnorePath = new HashSet<>(0);
                TableInfo _infoScanIgnorePath = new TableInfo("ScanIgnorePath", _columnsScanIgnorePath, _foreignKeysScanIgnorePath, _indicesScanIgnorePath);
                TableInfo _existingScanIgnorePath = TableInfo.read(_db, "ScanIgnorePath");
                // The message lists both schemas. For example, a nullable path column on disk
                // would differ here and fail the open.
                if (!_infoScanIgnorePath.equals(_existingScanIgnorePath)) {
                    StringBuilder append = new StringBuilder().append("Migration didn't properly handle ScanIgnorePath(com.tencent.blackkey.backend.frameworks.filescanner.persistencet.entity.ScanIgnorePath).\n Expected:\n").append(_infoScanIgnorePath).append("\n Found:\n");
                    throw new IllegalStateException(append.append(_existingScanIgnorePath).toString());
                }
            }
        }, "68c9870363161fdfe0978d38f5f18b9e", "53256157dcaf48559d44f8a427c3922f");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public FileScanDao fileScanDao() {
        // This lock-free read is the usual path once the DAO exists. The locked second check keeps
        // racing threads from building two instances.
        if (ignorePathDao != null) {
            return ignorePathDao;
        }
        synchronized (this) {
            if (ignorePathDao == null) {
                ignorePathDao = new FileScanDao_Impl(this);
            }
            return ignorePathDao;
        }
    }

    @Override
    public ScanRecordDao scanRecordDao() {
        // The same double-checked pattern is used here, with the same lock on this object as
        // fileScanDao, so the two getters never build their DAOs at the same time.
        if (folderHistoryDao != null) {
            return folderHistoryDao;
        }
        synchronized (this) {
            if (folderHistoryDao == null) {
                folderHistoryDao = new ScanRecordDao_Impl(this);
            }
            return folderHistoryDao;
        }
    }
}
