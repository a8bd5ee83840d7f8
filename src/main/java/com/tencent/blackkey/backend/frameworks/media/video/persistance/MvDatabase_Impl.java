/*
 * Backs the MvInfo and MvList tables with an SQLite database managed through AndroidX Room.
 * createOpenHelper wires a RoomOpenHelper delegate that creates or drops both tables at schema
 * version 1, checks their shape after a migration and forwards create and open events to any
 * registered callbacks. createInvalidationTracker watches the same two tables so observers hear
 * about writes, clearAllTables empties them in one transaction, and getMvDao hands out a single
 * lazily built DAO bound to this database.
 */
package com.tencent.blackkey.backend.frameworks.media.video.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.backend.frameworks.media.video.persistance.dao.MvDao;
import com.tencent.blackkey.backend.frameworks.media.video.persistance.dao.MvDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class MvDatabase_Impl extends MvDatabase {
  /**
   * Volatile so the unlocked read in getMvDao sees a DAO that another thread has fully built and
   * published.
   */
  private volatile MvDao mvDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two strings after the delegate are the current and legacy identity hashes that
    // RoomOpenHelper compares with the row stored in room_master_table when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is the pair (id, type), so `key` need not be unique; localPath and
        // localQuality are the only nullable columns in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MvInfo` (`key` INTEGER NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `vid` TEXT NOT NULL, `title` TEXT NOT NULL, `singers` TEXT NOT NULL, `switch` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `description` TEXT NOT NULL, `picture` TEXT NOT NULL, `status` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `localPath` TEXT, `localQuality` INTEGER, PRIMARY KEY(`id`, `type`))");
        // The five-column key lets one uin list the same MV under different list ids or types,
        // while a repeat of all five values collides.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MvList` (`uin` TEXT NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mvId` INTEGER NOT NULL, `mvType` INTEGER NOT NULL, `order` INTEGER NOT NULL, `status` INTEGER NOT NULL, `modifyStatus` INTEGER NOT NULL, PRIMARY KEY(`uin`, `id`, `type`, `mvId`, `mvType`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which must match the first hash passed to
        // RoomOpenHelper below, or opening the file fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8e136449882bed2adfab29c591599901\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place here; only the two data tables are dropped.
        _db.execSQL("DROP TABLE IF EXISTS `MvInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MvList`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // failing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and callbacks run so that both can already reach the
        // open database.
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
        // The last Column argument is the position in the primary key: 0 means not part of it, and
        // 1 or higher gives the order in the composite key, so here id is 1 and type is 2.
        final HashMap<String, TableInfo.Column> _columnsMvInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsMvInfo.put("key", new TableInfo.Column("key", "INTEGER", true, 0));
        _columnsMvInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMvInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 2));
        _columnsMvInfo.put("vid", new TableInfo.Column("vid", "TEXT", true, 0));
        _columnsMvInfo.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsMvInfo.put("singers", new TableInfo.Column("singers", "TEXT", true, 0));
        _columnsMvInfo.put("switch", new TableInfo.Column("switch", "INTEGER", true, 0));
        _columnsMvInfo.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0));
        _columnsMvInfo.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsMvInfo.put("picture", new TableInfo.Column("picture", "TEXT", true, 0));
        _columnsMvInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMvInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsMvInfo.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsMvInfo.put("localQuality", new TableInfo.Column("localQuality", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMvInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMvInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMvInfo = new TableInfo("MvInfo", _columnsMvInfo, _foreignKeysMvInfo, _indicesMvInfo);
        final TableInfo _existingMvInfo = TableInfo.read(_db, "MvInfo");
        // Any mismatch in a column's type, nullability or key position, or an extra or missing
        // column, throws and stops the open after a migration.
        if (! _infoMvInfo.equals(_existingMvInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MvInfo(com.tencent.blackkey.backend.frameworks.media.video.MvInfo).\n"
                  + " Expected:\n" + _infoMvInfo + "\n"
                  + " Found:\n" + _existingMvInfo);
        }
        // uin through mvType get positions 1 to 5, in the same order as the PRIMARY KEY clause in
        // the CREATE statement for MvList.
        final HashMap<String, TableInfo.Column> _columnsMvList = new HashMap<String, TableInfo.Column>(8);
        _columnsMvList.put("uin", new TableInfo.Column("uin", "TEXT", true, 1));
        _columnsMvList.put("id", new TableInfo.Column("id", "INTEGER", true, 2));
        _columnsMvList.put("type", new TableInfo.Column("type", "INTEGER", true, 3));
        _columnsMvList.put("mvId", new TableInfo.Column("mvId", "INTEGER", true, 4));
        _columnsMvList.put("mvType", new TableInfo.Column("mvType", "INTEGER", true, 5));
        _columnsMvList.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsMvList.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMvList.put("modifyStatus", new TableInfo.Column("modifyStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMvList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMvList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMvList = new TableInfo("MvList", _columnsMvList, _foreignKeysMvList, _indicesMvList);
        final TableInfo _existingMvList = TableInfo.read(_db, "MvList");
        if (! _infoMvList.equals(_existingMvList)) {
          throw new IllegalStateException("Migration didn't properly handle MvList(com.tencent.blackkey.backend.frameworks.media.video.persistance.MvList).\n"
                  + " Expected:\n" + _infoMvList + "\n"
                  + " Found:\n" + _existingMvList);
        }
      }
    }, "8e136449882bed2adfab29c591599901", "ef67e8a72e6e24a66e5ccb687ba7d0b6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the configuration chooses which
    // SQLite implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to either named table mark it changed, and observers of that table are notified.
    return new InvalidationTracker(this, "MvInfo","MvList");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MvInfo`");
      _db.execSQL("DELETE FROM `MvList`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MvDao getMvDao() {
    // Fast path without a lock once the DAO exists.
    if (mvDao != null) {
      return mvDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still build only one
        // MvDao_Impl.
        if(mvDao == null) {
          mvDao = new MvDao_Impl(this);
        }
        return mvDao;
      }
    }
  }
}
