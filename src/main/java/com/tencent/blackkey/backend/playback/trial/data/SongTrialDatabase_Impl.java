/*
 * Implements a Room database with one table, SongTrialData, holding one row per songKey and uin
 * pair. A schema-version-1 RoomOpenHelper delegate creates, drops and validates that table, and
 * the configuration's SQLite open helper factory builds the actual helper around it.
 * clearAllTables deletes every row, and getSongTrialDataDao lazily builds a single shared DAO.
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
public final class SongTrialDatabase_Impl extends SongTrialDatabase {
    private volatile SongTrialDao _trialDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper checks the identity hash stored in room_master_table against the expected
        // and legacy hash strings passed with this delegate, catching a changed table shape on
        // open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // With songKey plus uin as key, writing a second row for the same pair conflicts
                // instead of adding one; the same songKey under two uins gives two rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SongTrialData` (`songKey` INTEGER NOT NULL, `uin` TEXT NOT NULL, `originalTrialQuota` INTEGER NOT NULL, `currentTrialQuota` INTEGER NOT NULL, `payStatus` INTEGER NOT NULL, `lastUpdateTimestamp` INTEGER NOT NULL, PRIMARY KEY(`songKey`, `uin`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0c74ee703fa3c1da9216f9e4a063e8e0\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SongTrialData`");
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
                // mDatabase must be set and the tracker initialised before user onOpen callbacks
                // so that queries and observers work from within them.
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
                final HashMap<String, TableInfo.Column> _columnsSongTrialData = new HashMap<String, TableInfo.Column>(6);
                // The last argument is the column's place in the primary key: songKey 1, uin 2,
                // and 0 for the four non-key columns.
                _columnsSongTrialData.put("songKey", new TableInfo.Column("songKey", "INTEGER", true, 1));
                _columnsSongTrialData.put("uin", new TableInfo.Column("uin", "TEXT", true, 2));
                _columnsSongTrialData.put("originalTrialQuota", new TableInfo.Column("originalTrialQuota", "INTEGER", true, 0));
                _columnsSongTrialData.put("currentTrialQuota", new TableInfo.Column("currentTrialQuota", "INTEGER", true, 0));
                _columnsSongTrialData.put("payStatus", new TableInfo.Column("payStatus", "INTEGER", true, 0));
                _columnsSongTrialData.put("lastUpdateTimestamp", new TableInfo.Column("lastUpdateTimestamp", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSongTrialData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSongTrialData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSongTrialData = new TableInfo("SongTrialData", _columnsSongTrialData, _foreignKeysSongTrialData, _indicesSongTrialData);
                final TableInfo _existingSongTrialData = TableInfo.read(_db, "SongTrialData");
                // A mismatch, such as a migration that left out a column or changed a type, throws
                // here instead of letting the database open with a different table shape.
                if (!_infoSongTrialData.equals(_existingSongTrialData)) {
                    throw new IllegalStateException("Migration didn't properly handle SongTrialData(com.tencent.blackkey.backend.playback.trial.data.SongTrialData).\n"
                            + " Expected:\n" + _infoSongTrialData + "\n"
                            + " Found:\n" + _existingSongTrialData);
                }
            }
        }, "0c74ee703fa3c1da9216f9e4a063e8e0", "075e04b1ad210d445a89e7d7b6445200");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Registers SongTrialData as the only table whose changes this tracker reports to
        // observers.
        return new InvalidationTracker(this, "SongTrialData");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SongTrialData`");
            super.setTransactionSuccessful();
        } finally {
            // Ending in finally keeps the transaction from leaking when the delete fails; the FULL
            // checkpoint flushes the write-ahead log, and VACUUM is skipped while a caller's outer
            // transaction is still open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SongTrialDao getSongTrialDataDao() {
        // The unlocked fast path relies on the field being volatile; the repeated check under the
        // lock ensures only one TrialDao_Impl is built even when threads race.
        if (_trialDao != null) {
            return _trialDao;
        } else {
            synchronized(this) {
                if(_trialDao == null) {
                    _trialDao = new TrialDao_Impl(this);
                }
                return _trialDao;
            }
        }
    }
}
