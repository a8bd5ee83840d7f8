/*
 * Builds the SQLite open helper for a one-table database at schema version 1, where each
 * StatisticEntity row holds a text args value keyed by a unique text dataId. The delegate given to
 * RoomOpenHelper creates the table and master row on first creation, drops the table for a
 * rebuild, and checks the live table shape after a migration. Opening stores the handle, starts
 * invalidation tracking, then runs the registered callbacks. The DAO is built lazily and shared by
 * all callers.
 */
package com.tencent.blackkey.backend.statistic.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class StatisticDatabase_Impl extends StatisticDatabase {
  /**
   * Volatile so the unlocked first read in dao() sees an instance fully published inside the lock.
   */
  private volatile StatisticDao _statisticDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper uses the version number and the identity hash to decide whether the stored
    // schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // dataId is the primary key, so a second row with the same dataId collides with the
        // existing one; both columns reject NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StatisticEntity` (`dataId` TEXT NOT NULL, `args` TEXT NOT NULL, PRIMARY KEY(`dataId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This stored hash must equal the first hash string passed to RoomOpenHelper below, or the
        // next open reads the schema as not matching.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"db6eee42efe0bd61636bcaa09c47af4b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays and createAllTables overwrites
        // its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `StatisticEntity`");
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
        // The handle is stored before tracker setup and callbacks so both see an open database.
        mDatabase = _db;
        StatisticDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: two TEXT NOT NULL columns, dataId at primary-key position 1 and args at
        // 0 (not in the key), with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsStatisticEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsStatisticEntity.put("dataId", new TableInfo.Column("dataId", "TEXT", true, 1));
        _columnsStatisticEntity.put("args", new TableInfo.Column("args", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatisticEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatisticEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatisticEntity = new TableInfo("StatisticEntity", _columnsStatisticEntity, _foreignKeysStatisticEntity, _indicesStatisticEntity);
        // Any difference in columns, types, nullability, key position, foreign keys or indices
        // fails the equality and aborts, printing both shapes.
        final TableInfo _existingStatisticEntity = TableInfo.read(_db, "StatisticEntity");
        if (! _infoStatisticEntity.equals(_existingStatisticEntity)) {
          throw new IllegalStateException("Migration didn't properly handle StatisticEntity(com.tencent.blackkey.backend.statistic.database.StatisticEntity).\n"
                  + " Expected:\n" + _infoStatisticEntity + "\n"
                  + " Found:\n" + _existingStatisticEntity);
        }
      }
    }, "db6eee42efe0bd61636bcaa09c47af4b", "0d7379c21b0748f2a2dac1285de20595");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; only the name and
    // callback are set here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "StatisticEntity");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, since the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StatisticEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs; VACUUM is skipped while an outer
      // transaction is still open, since SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StatisticDao dao() {
    if (_statisticDao != null) {
      return _statisticDao;
    } else {
      synchronized(this) {
        // Second check inside the lock stops two threads that both saw null from each building a
        // StatisticDaoImpl.
        if(_statisticDao == null) {
          _statisticDao = new StatisticDaoImpl(this);
        }
        return _statisticDao;
      }
    }
  }
}
