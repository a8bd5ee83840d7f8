/*
 * Defines the SQLite schema behind MediaPlayDatabase and hands out its data-access objects.
 * createOpenHelper wraps a schema delegate in a RoomOpenHelper. Room uses that helper to create
 * the six tables on a new database, to check the stored identity hash on open, and to validate
 * table shapes after a migration. onOpen stores the connection, turns on foreign keys and starts
 * invalidation tracking, so cascade deletes and change notifications depend on it having run.
 * clearAllTables empties every table in one transaction. Each DAO accessor builds its object once
 * and caches it in a volatile field.
 */
package com.tencent.blackkey.media.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.ekey.dao.EKeyFileInfoDao;
import com.tencent.blackkey.ekey.dao.EKeyFileInfoDao_Impl;
import com.tencent.blackkey.media.persistence.dao.PlaySessionDao;
import com.tencent.blackkey.media.persistence.dao.PlaySessionDao_Impl;
import com.tencent.blackkey.media.persistence.dao.PlaySessionPlayListDao;
import com.tencent.blackkey.media.persistence.dao.PlaySessionPlayListDao_Impl;
import com.tencent.blackkey.media.persistence.dao.PlayListPlayMediaDao;
import com.tencent.blackkey.media.persistence.dao.PlayListPlayMediaDao_Impl;
import com.tencent.blackkey.media.persistence.dao.PlayMediaDao;
import com.tencent.blackkey.media.persistence.dao.PlayMediaDao_Impl;
import com.tencent.blackkey.media.persistence.dao.PlayListDao;
import com.tencent.blackkey.media.persistence.dao.PlayListDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class MediaPlayDatabase_Impl extends MediaPlayDatabase {
    /**
     * Each DAO field starts null and is filled at most once by its accessor. volatile makes an
     * instance written under the lock visible to threads that read the field on the unlocked fast
     * path.
     */
    private volatile PlayMediaDao playMediaDao;
    private volatile PlayListDao playListDao;
    private volatile EKeyFileInfoDao ekeyFileInfoDao;
    private volatile PlaySessionDao playSessionDao;
    private volatile PlaySessionPlayListDao playSessionPlayListDao;
    private volatile PlayListPlayMediaDao playListPlayMediaDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 4 goes to the delegate. Of the two strings passed after the delegate, the
        // first is the identity hash, which must equal the value createAllTables writes into
        // room_master_table. The second is a legacy hash that RoomOpenHelper also accepts when it
        // compares hashes on open.
        RoomOpenHelper room_open_helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSqliteDatabase) {
                // This runs when the database is first created. The cascade rules mean that
                // deleting a PlaySession removes its PlayList rows, and that delete in turn
                // removes their PlayMedia, PlaySessionPlayList and PlayListPlayMedia rows. This
                // only happens while foreign keys are on, as set in onOpen. SQLite checks a
                // foreign key target when rows are written, so PlayMedia can be declared before
                // PlayList.
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlayMedia` (`uri` TEXT NOT NULL, `playListId` INTEGER NOT NULL, `isNextPlay` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localPath` TEXT, `localQuality` INTEGER, FOREIGN KEY(`playListId`) REFERENCES `PlayList`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlayList` (`playSessionId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `playIndex` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`playSessionId`) REFERENCES `PlaySession`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The index statements lack IF NOT EXISTS, unlike the tables. This method must
                // therefore run only against a database that does not yet have these indices, or
                // it fails here.
                supportSqliteDatabase.execSQL("CREATE  INDEX `index_PlayList_playSessionId` ON `PlayList` (`playSessionId`)");
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlaySession` (`shiftMode` INTEGER NOT NULL, `repeatMode` INTEGER NOT NULL, `playPosition` INTEGER NOT NULL, `playListName` TEXT, `globalMediaPath` TEXT NOT NULL, `topId` INTEGER NOT NULL, `topType` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlaySessionPlayList` (`playSessionId` INTEGER NOT NULL, `playListId` INTEGER NOT NULL, PRIMARY KEY(`playSessionId`, `playListId`), FOREIGN KEY(`playSessionId`) REFERENCES `PlaySession`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playListId`) REFERENCES `PlayList`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSqliteDatabase.execSQL("CREATE  INDEX `index_PlaySessionPlayList_playSessionId` ON `PlaySessionPlayList` (`playSessionId`)");
                supportSqliteDatabase.execSQL("CREATE  INDEX `index_PlaySessionPlayList_playListId` ON `PlaySessionPlayList` (`playListId`)");
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlayListPlayMedia` (`playListId` INTEGER NOT NULL, `playMediaId` INTEGER NOT NULL, `playMediaIndexInList` INTEGER NOT NULL, PRIMARY KEY(`playListId`, `playMediaId`), FOREIGN KEY(`playListId`) REFERENCES `PlayList`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playMediaId`) REFERENCES `PlayMedia`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSqliteDatabase.execSQL("CREATE  INDEX `index_PlayListPlayMedia_playMediaId` ON `PlayListPlayMedia` (`playMediaId`)");
                supportSqliteDatabase.execSQL("CREATE  INDEX `index_PlayListPlayMedia_playListId` ON `PlayListPlayMedia` (`playListId`)");
                // EKeyFileInfo is keyed by filePath alone and has no foreign keys or indices, so
                // cascades from the other tables never reach it.
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `EKeyFileInfo` (`filePath` TEXT NOT NULL, `tagLength` INTEGER NOT NULL, `eKey` TEXT, `songId` INTEGER NOT NULL, `songType` INTEGER NOT NULL, `songMid` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
                // Row 42 of room_master_table holds the identity hash. INSERT OR REPLACE keeps a
                // single row with that id, and RoomOpenHelper reads it on open to detect a schema
                // that no longer matches this code.
                supportSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSqliteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cc3ee538cab712890337642c212403e4\")");
            }

            @java.lang.Override
            public void dropAllTables(SupportSQLiteDatabase supportSqliteDatabase) {
                // Drops the six entity tables and leaves room_master_table in place. In SQLite,
                // dropping a table also drops its indices, so no DROP INDEX statements are needed.
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `PlayMedia`");
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `PlayList`");
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `PlaySession`");
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `PlaySessionPlayList`");
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `PlayListPlayMedia`");
                supportSqliteDatabase.execSQL("DROP TABLE IF EXISTS `EKeyFileInfo`");
            }

            @java.lang.Override
            protected void onCreate(SupportSQLiteDatabase supportSqliteDatabase) {
                // Runs the callbacks registered on the builder, in list order, after the tables
                // exist. The null check covers a database built without any callbacks.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(supportSqliteDatabase);
                    }
                }
            }

            @java.lang.Override
            public void onOpen(SupportSQLiteDatabase supportSqliteDatabase) {
                // The connection is stored first so the base class's transaction and query helpers
                // can use it from this point on.
                mDatabase = supportSqliteDatabase;
                // SQLite leaves foreign key enforcement off on each new connection. Without this
                // line, the ON DELETE CASCADE rules declared in createAllTables would not fire.
                supportSqliteDatabase.execSQL("PRAGMA foreign_keys = ON");
                // Prepares the invalidation tracker on this connection so it can record writes to
                // the tables named in createInvalidationTracker.
                MediaPlayDatabase_Impl.this.internalInitInvalidationTracker(supportSqliteDatabase);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(supportSqliteDatabase);
                    }
                }
            }

            // Compares each table's actual schema with the expected one after a migration
            @java.lang.Override
            protected void validateMigration(SupportSQLiteDatabase supportSqliteDatabase) {
                // Each Column takes a name, an SQL type, a NOT NULL flag and a position in the
                // primary key, where 0 means the column is not part of the key. Here id is
                // position 1 because it is the sole key column.
                final HashMap<String, TableInfo.Column> _columnsPlayMedia = new HashMap<String, TableInfo.Column>(6);
                _columnsPlayMedia.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsPlayMedia.put("playListId", new TableInfo.Column("playListId", "INTEGER", true, 0));
                _columnsPlayMedia.put("isNextPlay", new TableInfo.Column("isNextPlay", "INTEGER", true, 0));
                _columnsPlayMedia.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPlayMedia.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
                _columnsPlayMedia.put("localQuality", new TableInfo.Column("localQuality", "INTEGER", false, 0));
                // PlayMedia expects one foreign key and no indices. These sets must match the live
                // table exactly, so an index added in createAllTables also needs a matching entry
                // here.
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlayMedia = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the parent table, the ON DELETE action, the ON UPDATE action,
                // the child columns and the parent columns, mirroring the FOREIGN KEY clause in
                // createAllTables.
                _foreignKeysPlayMedia.add(new TableInfo.ForeignKey("PlayList", "CASCADE", "NO ACTION", Arrays.asList("playListId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPlayMedia = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlayMedia = new TableInfo("PlayMedia", _columnsPlayMedia, _foreignKeysPlayMedia, _indicesPlayMedia);
                // TableInfo.read inspects the table as it now exists in the database. equals then
                // compares its columns, foreign keys and indices with the expected ones, and any
                // mismatch aborts the open with both descriptions in the message.
                final TableInfo _existingPlayMedia = TableInfo.read(supportSqliteDatabase, "PlayMedia");
                if (!_infoPlayMedia.equals(_existingPlayMedia)) {
                    throw new IllegalStateException("Migration didn't properly handle PlayMedia(dordara.paradox.data.store.model.PlayMedia).\n"
                            + " Expected:\n" + _infoPlayMedia + "\n"
                            + " Found:\n" + _existingPlayMedia);
                }
                final HashMap<String, TableInfo.Column> _columnsPlayList = new HashMap<String, TableInfo.Column>(4);
                _columnsPlayList.put("playSessionId", new TableInfo.Column("playSessionId", "INTEGER", true, 0));
                _columnsPlayList.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsPlayList.put("playIndex", new TableInfo.Column("playIndex", "INTEGER", true, 0));
                _columnsPlayList.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlayList = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysPlayList.add(new TableInfo.ForeignKey("PlaySession", "CASCADE", "NO ACTION", Arrays.asList("playSessionId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPlayList = new HashSet<TableInfo.Index>(1);
                // false marks the index as not unique, matching the plain CREATE INDEX statement
                // in createAllTables.
                _indicesPlayList.add(new TableInfo.Index("index_PlayList_playSessionId", false, Arrays.asList("playSessionId")));
                final TableInfo _infoPlayList = new TableInfo("PlayList", _columnsPlayList, _foreignKeysPlayList, _indicesPlayList);
                final TableInfo _existingPlayList = TableInfo.read(supportSqliteDatabase, "PlayList");
                if (!_infoPlayList.equals(_existingPlayList)) {
                    throw new IllegalStateException("Migration didn't properly handle PlayList(dordara.paradox.data.store.model.PlayList).\n"
                            + " Expected:\n" + _infoPlayList + "\n"
                            + " Found:\n" + _existingPlayList);
                }
                final HashMap<String, TableInfo.Column> _columnsPlaySession = new HashMap<String, TableInfo.Column>(8);
                _columnsPlaySession.put("shiftMode", new TableInfo.Column("shiftMode", "INTEGER", true, 0));
                _columnsPlaySession.put("repeatMode", new TableInfo.Column("repeatMode", "INTEGER", true, 0));
                _columnsPlaySession.put("playPosition", new TableInfo.Column("playPosition", "INTEGER", true, 0));
                _columnsPlaySession.put("playListName", new TableInfo.Column("playListName", "TEXT", false, 0));
                _columnsPlaySession.put("globalMediaPath", new TableInfo.Column("globalMediaPath", "TEXT", true, 0));
                _columnsPlaySession.put("topId", new TableInfo.Column("topId", "INTEGER", true, 0));
                _columnsPlaySession.put("topType", new TableInfo.Column("topType", "INTEGER", true, 0));
                _columnsPlaySession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaySession = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlaySession = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlaySession = new TableInfo("PlaySession", _columnsPlaySession, _foreignKeysPlaySession, _indicesPlaySession);
                final TableInfo _existingPlaySession = TableInfo.read(supportSqliteDatabase, "PlaySession");
                if (!_infoPlaySession.equals(_existingPlaySession)) {
                    throw new IllegalStateException("Migration didn't properly handle PlaySession(dordara.paradox.data.store.model.PlaySession).\n"
                            + " Expected:\n" + _infoPlaySession + "\n"
                            + " Found:\n" + _existingPlaySession);
                }
                final HashMap<String, TableInfo.Column> _columnsPlaySessionPlayList = new HashMap<String, TableInfo.Column>(2);
                // The two key columns carry positions 1 and 2, in the order of PRIMARY
                // KEY(playSessionId, playListId). Swapping these numbers would make the comparison
                // fail against the real table.
                _columnsPlaySessionPlayList.put("playSessionId", new TableInfo.Column("playSessionId", "INTEGER", true, 1));
                _columnsPlaySessionPlayList.put("playListId", new TableInfo.Column("playListId", "INTEGER", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaySessionPlayList = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysPlaySessionPlayList.add(new TableInfo.ForeignKey("PlaySession", "CASCADE", "NO ACTION", Arrays.asList("playSessionId"), Arrays.asList("id")));
                _foreignKeysPlaySessionPlayList.add(new TableInfo.ForeignKey("PlayList", "CASCADE", "NO ACTION", Arrays.asList("playListId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPlaySessionPlayList = new HashSet<TableInfo.Index>(2);
                _indicesPlaySessionPlayList.add(new TableInfo.Index("index_PlaySessionPlayList_playSessionId", false, Arrays.asList("playSessionId")));
                _indicesPlaySessionPlayList.add(new TableInfo.Index("index_PlaySessionPlayList_playListId", false, Arrays.asList("playListId")));
                final TableInfo _infoPlaySessionPlayList = new TableInfo("PlaySessionPlayList", _columnsPlaySessionPlayList, _foreignKeysPlaySessionPlayList, _indicesPlaySessionPlayList);
                final TableInfo _existingPlaySessionPlayList = TableInfo.read(supportSqliteDatabase, "PlaySessionPlayList");
                if (!_infoPlaySessionPlayList.equals(_existingPlaySessionPlayList)) {
                    throw new IllegalStateException("Migration didn't properly handle PlaySessionPlayList(dordara.paradox.data.store.model.join.PlaySessionPlayList).\n"
                            + " Expected:\n" + _infoPlaySessionPlayList + "\n"
                            + " Found:\n" + _existingPlaySessionPlayList);
                }
                final HashMap<String, TableInfo.Column> _columnsPlayListPlayMedia = new HashMap<String, TableInfo.Column>(3);
                _columnsPlayListPlayMedia.put("playListId", new TableInfo.Column("playListId", "INTEGER", true, 1));
                _columnsPlayListPlayMedia.put("playMediaId", new TableInfo.Column("playMediaId", "INTEGER", true, 2));
                // playMediaIndexInList has position 0: it is stored alongside the pair but is not
                // part of the key. As a result, a given playMediaId can appear only once per
                // playListId.
                _columnsPlayListPlayMedia.put("playMediaIndexInList", new TableInfo.Column("playMediaIndexInList", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlayListPlayMedia = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysPlayListPlayMedia.add(new TableInfo.ForeignKey("PlayList", "CASCADE", "NO ACTION", Arrays.asList("playListId"), Arrays.asList("id")));
                _foreignKeysPlayListPlayMedia.add(new TableInfo.ForeignKey("PlayMedia", "CASCADE", "NO ACTION", Arrays.asList("playMediaId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPlayListPlayMedia = new HashSet<TableInfo.Index>(2);
                _indicesPlayListPlayMedia.add(new TableInfo.Index("index_PlayListPlayMedia_playMediaId", false, Arrays.asList("playMediaId")));
                _indicesPlayListPlayMedia.add(new TableInfo.Index("index_PlayListPlayMedia_playListId", false, Arrays.asList("playListId")));
                final TableInfo _infoPlayListPlayMedia = new TableInfo("PlayListPlayMedia", _columnsPlayListPlayMedia, _foreignKeysPlayListPlayMedia, _indicesPlayListPlayMedia);
                final TableInfo _existingPlayListPlayMedia = TableInfo.read(supportSqliteDatabase, "PlayListPlayMedia");
                if (!_infoPlayListPlayMedia.equals(_existingPlayListPlayMedia)) {
                    throw new IllegalStateException("Migration didn't properly handle PlayListPlayMedia(dordara.paradox.data.store.model.join.PlayListPlayMedia).\n"
                            + " Expected:\n" + _infoPlayListPlayMedia + "\n"
                            + " Found:\n" + _existingPlayListPlayMedia);
                }
                final HashMap<String, TableInfo.Column> _columnsEkeyFileInfo = new HashMap<String, TableInfo.Column>(7);
                // filePath is a TEXT primary key at position 1, so rows in this table are
                // identified by path rather than by an autoincrement id.
                _columnsEkeyFileInfo.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1));
                _columnsEkeyFileInfo.put("tagLength", new TableInfo.Column("tagLength", "INTEGER", true, 0));
                _columnsEkeyFileInfo.put("eKey", new TableInfo.Column("eKey", "TEXT", false, 0));
                _columnsEkeyFileInfo.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0));
                _columnsEkeyFileInfo.put("songType", new TableInfo.Column("songType", "INTEGER", true, 0));
                _columnsEkeyFileInfo.put("songMid", new TableInfo.Column("songMid", "TEXT", false, 0));
                _columnsEkeyFileInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEkeyFileInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEkeyFileInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEkeyFileInfo = new TableInfo("EKeyFileInfo", _columnsEkeyFileInfo, _foreignKeysEkeyFileInfo, _indicesEkeyFileInfo);
                final TableInfo _existingEkeyFileInfo = TableInfo.read(supportSqliteDatabase, "EKeyFileInfo");
                if (!_infoEkeyFileInfo.equals(_existingEkeyFileInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle EKeyFileInfo(dordara.paradox.data.store.model.EKeyFileInfo).\n"
                            + " Expected:\n" + _infoEkeyFileInfo + "\n"
                            + " Found:\n" + _existingEkeyFileInfo);
                }
            }
        }, "cc3ee538cab712890337642c212403e4", "7139928f8d5ed38ec7e33bd8c152ba91");
        // room_open_helper is passed as the callback, so the helper built by the factory routes
        // create, upgrade and open events into the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(room_open_helper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists every table this database writes. A table left out of this list would never notify
        // observers of its changes.
        return new InvalidationTracker(this, "PlayMedia", "PlayList", "PlaySession", "PlaySessionPlayList", "PlayListPlayMedia", "EKeyFileInfo");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries,
        // because the deletes and the VACUUM below can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Older platforms cannot defer foreign key checks, so they are switched off instead
        final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Defers foreign key checks until commit, so parent and child rows can be deleted
                // in any order inside this transaction. The checks pass because no row is left
                // dangling at the end.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Cascade actions still run immediately even with deferred checks. For example,
            // deleting PlayMedia also removes the PlayListPlayMedia rows that reference it, and
            // the later DELETE statements clear whatever rows remain.
            _db.execSQL("DELETE FROM `PlayMedia`");
            _db.execSQL("DELETE FROM `PlayList`");
            _db.execSQL("DELETE FROM `PlaySession`");
            _db.execSQL("DELETE FROM `PlaySessionPlayList`");
            _db.execSQL("DELETE FROM `PlayListPlayMedia`");
            _db.execSQL("DELETE FROM `EKeyFileInfo`");
            // Without this call, endTransaction rolls everything back, so a failing DELETE leaves
            // all six tables as they were.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not a DELETE threw, so the transaction is always closed and foreign
            // keys are always restored on older platforms.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // When write-ahead logging is in use, a full checkpoint copies the log into the main
            // file so that VACUUM can reclaim the freed space. The returned cursor is closed at
            // once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. It is skipped when the caller still holds an
            // outer transaction and endTransaction only closed a nested level.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PlayMediaDao playMediaDao() {
        // Fast path once the DAO exists, with no locking. The null check is repeated under the
        // lock so that two threads calling for the first time still create only one instance.
        if (playMediaDao != null) {
            return playMediaDao;
        } else {
            // All DAO accessors lock on this same database object, so the first-time creation of
            // different DAOs is serialized.
            synchronized (this) {
                if (playMediaDao == null) {
                    playMediaDao = new PlayMediaDao_Impl(this);
                }
                return playMediaDao;
            }
        }
    }

    @Override
    public PlayListDao playListDao() {
        // Returns the single PlayListDao, created on the first call with the same locked re-check
        // as playMediaDao.
        if (playListDao != null) {
            return playListDao;
        } else {
            synchronized (this) {
                if (playListDao == null) {
                    playListDao = new PlayListDao_Impl(this);
                }
                return playListDao;
            }
        }
    }

    @Override
    public EKeyFileInfoDao playHistoryDao() {
        // Returns the single EKeyFileInfoDao, stored in ekeyFileInfoDao and created lazily under
        // the shared lock.
        if (ekeyFileInfoDao != null) {
            return ekeyFileInfoDao;
        } else {
            synchronized (this) {
                if (ekeyFileInfoDao == null) {
                    ekeyFileInfoDao = new EKeyFileInfoDao_Impl(this);
                }
                return ekeyFileInfoDao;
            }
        }
    }

    @Override
    public PlaySessionDao playSessionDao() {
        // Returns the single PlaySessionDao; a later call never replaces the instance once it is
        // set.
        if (playSessionDao != null) {
            return playSessionDao;
        } else {
            synchronized (this) {
                if (playSessionDao == null) {
                    playSessionDao = new PlaySessionDao_Impl(this);
                }
                return playSessionDao;
            }
        }
    }

    @Override
    public PlaySessionPlayListDao playStateDao() {
        // Returns the single PlaySessionPlayListDao, built on the first call and cached in
        // playSessionPlayListDao.
        if (playSessionPlayListDao != null) {
            return playSessionPlayListDao;
        } else {
            synchronized (this) {
                if (playSessionPlayListDao == null) {
                    playSessionPlayListDao = new PlaySessionPlayListDao_Impl(this);
                }
                return playSessionPlayListDao;
            }
        }
    }

    @Override
    public PlayListPlayMediaDao playQueueDao() {
        // Returns the single PlayListPlayMediaDao, following the same check, lock, re-check and
        // create sequence as the other accessors.
        if (playListPlayMediaDao != null) {
            return playListPlayMediaDao;
        } else {
            synchronized (this) {
                if (playListPlayMediaDao == null) {
                    playListPlayMediaDao = new PlayListPlayMediaDao_Impl(this);
                }
                return playListPlayMediaDao;
            }
        }
    }

}
