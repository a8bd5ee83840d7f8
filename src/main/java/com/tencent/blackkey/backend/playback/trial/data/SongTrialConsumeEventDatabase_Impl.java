/*
 * Implements a Room database with a single table, SongTrialConsumeEvent, keyed by the songKey, uin
 * and timestamp triple. createOpenHelper wraps a schema-version-1 delegate that creates, drops and
 * checks the table in a RoomOpenHelper and hands it to the configured SQLite open helper factory.
 * clearAllTables empties the table, and getConsumeEventDao creates its DAO once and shares it.
 */
package com.tencent.blackkey.backend.playback.trial.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class SongTrialConsumeEventDatabase_Impl extends SongTrialConsumeEventDatabase {
    private volatile ConsumeEventDao _consumeEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two strings after the delegate are the expected identity and legacy hashes, which
        // RoomOpenHelper compares with the room_master_table row to detect a schema that no longer
        // matches.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The composite key lets one songKey/uin pair hold many events as long as
                // timestamps differ; a second row with songKey 7, the same uin and the same
                // timestamp would conflict.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SongTrialConsumeEvent` (`bizType` INTEGER NOT NULL, `bizId` INTEGER NOT NULL, `songKey` INTEGER NOT NULL, `uin` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`songKey`, `uin`, `timestamp`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a113ae86db4df11b05f9464822fedd3c\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SongTrialConsumeEvent`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker initialised before any user
                // onOpen callback, so those callbacks already see a usable database and tracker.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsSongTrialConsumeEvent = new HashMap<String, TableInfo.Column>(5);
                // Column arguments are name, type, not-null and key position; 0 means not in the
                // primary key, and 1 to 3 give the key order songKey, uin, timestamp.
                _columnsSongTrialConsumeEvent.put("bizType", new TableInfo.Column("bizType", "INTEGER", true, 0));
                _columnsSongTrialConsumeEvent.put("bizId", new TableInfo.Column("bizId", "INTEGER", true, 0));
                _columnsSongTrialConsumeEvent.put("songKey", new TableInfo.Column("songKey", "INTEGER", true, 1));
                _columnsSongTrialConsumeEvent.put("uin", new TableInfo.Column("uin", "TEXT", true, 2));
                _columnsSongTrialConsumeEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 3));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSongTrialConsumeEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSongTrialConsumeEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSongTrialConsumeEvent = new TableInfo("SongTrialConsumeEvent", _columnsSongTrialConsumeEvent, _foreignKeysSongTrialConsumeEvent, _indicesSongTrialConsumeEvent);
                final TableInfo _existingSongTrialConsumeEvent = TableInfo.read(_db, "SongTrialConsumeEvent");
                // TableInfo.read returns the table as it exists on disk; any difference in
                // columns, key order, foreign keys or indices fails the open here.
                if (!_infoSongTrialConsumeEvent.equals(_existingSongTrialConsumeEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle SongTrialConsumeEvent(com.tencent.blackkey.backend.playback.trial.data.SongTrialConsumeEvent).\n"
                            + " Expected:\n" + _infoSongTrialConsumeEvent + "\n"
                            + " Found:\n" + _existingSongTrialConsumeEvent);
                }
            }
        }, "a113ae86db4df11b05f9464822fedd3c", "23a7740c10783545b7ec38902049cac0");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered on SongTrialConsumeEvent are notified when writes through this
        // database touch that table.
        return new InvalidationTracker(this, "SongTrialConsumeEvent");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SongTrialConsumeEvent`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if the delete throws; the FULL checkpoint then writes
            // logged pages back to the main file, and VACUUM, which SQLite refuses inside a
            // transaction, runs only when no outer transaction is open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ConsumeEventDao getConsumeEventDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second null check inside synchronized stops two threads from each building one.
        if (_consumeEventDao != null) {
            return _consumeEventDao;
        } else {
            synchronized(this) {
                if(_consumeEventDao == null) {
                    _consumeEventDao = new ConsumeEventDao_Impl(this);
                }
                return _consumeEventDao;
            }
        }
    }
}
