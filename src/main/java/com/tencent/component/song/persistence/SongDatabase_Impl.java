/*
 * Builds, checks and serves a Room database of nine song-related SQLite tables. createOpenHelper
 * wires a RoomOpenHelper delegate whose callbacks create the schema, drop it, validate it after
 * migrations, and prepare each opened connection by turning on foreign keys and starting change
 * tracking before user callbacks run. Four getters lazily create DAO implementations, cache them
 * in volatile fields and share this object's lock, so every caller receives the same instance.
 * clearAllTables empties all nine tables in one transaction and then compacts the file. The table
 * list is repeated in createAllTables, dropAllTables, clearAllTables, validateMigration and
 * createInvalidationTracker, so a schema change has to appear in each of them and in the identity
 * hash.
 */
package com.tencent.component.song.persistence;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass that supplies SongDatabase's abstract DAO accessors; the methods below rely on
 * the RoomDatabase base for transactions, the main-thread check, mCallbacks and mDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SongDatabase_Impl extends SongDatabase {
  // Null until the first getSongDao call; volatile so a thread reading it outside the lock sees a
  // fully constructed instance that another thread published.
  private volatile SongDao songDao;

  // Same lazy, volatile caching as songDao, filled by getMusicListDao.
  private volatile MusicTypeListDao musicTypeListDao;

  // Same lazy, volatile caching, filled by getTagDao.
  private volatile TagDao tagDao;

  // Same lazy, volatile caching, filled by getPlaySongTimesDao.
  private volatile PlaySongTimesDao playSongTimesDao;

  // Deletes every row of the nine entity tables and then compacts the file; room_master_table is
  // left alone, so the stored identity hash survives the wipe.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes, checkpoint and VACUUM below all block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From API 21 on, foreign-key checks are deferred inside the transaction; on older releases
    // enforcement is switched off around it instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // SQLite ignores a change to foreign_keys made inside a transaction, so on old releases it
      // must be turned off before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All nine deletes share one transaction, so a failure part way through leaves every table
      // as it was.
      super.beginTransaction();
      // Deferring moves foreign-key checks to commit time, so the deletes may run in any order; by
      // commit every table is empty and no constraint can be violated.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // From API 21 on, deleting Song rows cascades straight away into MediaIdSongKey, so that
      // table's own DELETE below may find nothing left.
      _db.execSQL("DELETE FROM `Song`");
      _db.execSQL("DELETE FROM `LocalSongRelate`");
      _db.execSQL("DELETE FROM `SongRelate`");
      _db.execSQL("DELETE FROM `PlayListHistory`");
      _db.execSQL("DELETE FROM `MusicTypeList`");
      // Deleting TagEntity likewise cascades into MediaIdTagId whenever enforcement is on.
      _db.execSQL("DELETE FROM `TagEntity`");
      _db.execSQL("DELETE FROM `MediaIdTagId`");
      _db.execSQL("DELETE FROM `MediaIdSongKey`");
      _db.execSQL("DELETE FROM `PlaySongTimes`");
      // Without this mark, endTransaction in the finally block rolls back every delete, for
      // example when one DELETE throws.
      super.setTransactionSuccessful();
    } finally {
      // Runs after a failure too, so the transaction is never left open on this connection.
      super.endTransaction();
      // Restores enforcement on older releases, matching the foreign_keys = ON that onOpen sets
      // for each connection.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies write-ahead-log pages back into the main database file; the
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction; if the caller wrapped clearAllTables in its
      // own transaction, endTransaction only closed the inner level, and the file is left
      // uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves the common case, and the second null check
  // inside the lock stops two racing threads from each building a SongDao_Impl. All four getters
  // lock this same object, so a first call to one briefly blocks first calls to the others.
  @Override
  public SongDao getSongDao() {
    if (songDao != null) {
      return songDao;
    } else {
      synchronized(this) {
        if(songDao == null) {
          songDao = new SongDao_Impl(this);
        }
        return songDao;
      }
    }
  }

  // Returns the MusicTypeListDao despite the getter's shorter name, using the same locking scheme
  // as getSongDao.
  @Override
  public MusicTypeListDao getMusicListDao() {
    if (musicTypeListDao != null) {
      return musicTypeListDao;
    } else {
      synchronized(this) {
        if(musicTypeListDao == null) {
          musicTypeListDao = new MusicTypeListDao_Impl(this);
        }
        return musicTypeListDao;
      }
    }
  }

  // Same lazy, locked creation as getSongDao, yielding one TagDao_Impl for this database object.
  @Override
  public TagDao getTagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new TagDao_Impl(this);
        }
        return tagDao;
      }
    }
  }

  // Same pattern again; nothing here ever resets playSongTimesDao, so the instance lasts as long
  // as this object.
  @Override
  public PlaySongTimesDao getPlaySongTimesDao() {
    if (playSongTimesDao != null) {
      return playSongTimesDao;
    } else {
      synchronized(this) {
        if(playSongTimesDao == null) {
          playSongTimesDao = new PlaySongTimesDao_Impl(this);
        }
        return playSongTimesDao;
      }
    }
  }

  // Builds the SupportSQLiteOpenHelper that all connections are opened through; on each open the
  // RoomOpenHelper callback decides, from the stored version and identity hash, whether to create
  // the schema, migrate and validate it, or just open it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 10 is the schema version passed to RoomOpenHelper; a file at a lower version runs the
    // migrations configured on the builder and is then checked by validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      // Creates the full current schema; RoomOpenHelper calls it for a new file and again after
      // dropAllTables when an upgrade is handled by rebuilding the database.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Song rows are keyed by songKey, not songId; the INTEGER NOT NULL columns must always
        // carry a value, while localQuality is a nullable INTEGER, so an absent quality stays
        // distinct from 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Song` (`name` TEXT, `albumId` INTEGER NOT NULL, `albumMid` TEXT, `albumName` TEXT, `albumDisplayName` TEXT, `singers` TEXT NOT NULL, `mid` TEXT, `mediaMid` TEXT, `mvid` TEXT, `mvWatchId` INTEGER NOT NULL, `mvWatchType` INTEGER NOT NULL, `file` TEXT NOT NULL, `duration` INTEGER NOT NULL, `volumeGain` REAL NOT NULL, `volumePeak` REAL NOT NULL, `volumeLra` REAL NOT NULL, `tryBegin` INTEGER NOT NULL, `tryEnd` INTEGER NOT NULL, `belongCD` INTEGER NOT NULL, `cdIndex` TEXT, `songSwitch` INTEGER NOT NULL, `actionIcons` INTEGER NOT NULL, `payPlay` INTEGER NOT NULL, `payDownload` INTEGER NOT NULL, `alert` INTEGER NOT NULL, `msgId` INTEGER NOT NULL, `msgPay` INTEGER NOT NULL, `msgShare` INTEGER NOT NULL, `msgFav` INTEGER NOT NULL, `msgDownload` INTEGER NOT NULL, `payTrackMonth` INTEGER NOT NULL, `payTrackPrice` INTEGER NOT NULL, `payAlbumPrice` INTEGER NOT NULL, `payStatus` INTEGER NOT NULL, `sosoUrl` TEXT, `docId` TEXT, `tryPlayStartTime` INTEGER NOT NULL, `tryPlayEndTime` INTEGER NOT NULL, `songFlag` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `genre` INTEGER NOT NULL, `trace` TEXT, `tjReport` TEXT, `songKey` INTEGER NOT NULL, `songId` INTEGER NOT NULL, `songType` INTEGER NOT NULL, `localPath` TEXT, `localQuality` INTEGER, PRIMARY KEY(`songKey`))");
        // Non-unique indexes on songId and songType: many rows may share either value, and lookups
        // by them avoid a full table scan.
        _db.execSQL("CREATE  INDEX `index_Song_songId` ON `Song` (`songId`)");
        _db.execSQL("CREATE  INDEX `index_Song_songType` ON `Song` (`songType`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalSongRelate` (`local_song_key` INTEGER NOT NULL, `local_order` INTEGER NOT NULL, PRIMARY KEY(`local_song_key`))");
        // The four-column key lets one relate_song_key appear once per (relate_uin, relate_id,
        // relate_type) combination; inserting the same four values twice conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SongRelate` (`relate_uin` TEXT NOT NULL, `relate_id` INTEGER NOT NULL, `relate_type` INTEGER NOT NULL, `relate_song_key` INTEGER NOT NULL, `order` INTEGER NOT NULL, `status` INTEGER NOT NULL, `modifyStatus` INTEGER NOT NULL, `extra` TEXT NOT NULL, PRIMARY KEY(`relate_uin`, `relate_id`, `relate_type`, `relate_song_key`))");
        // The BLOB params column is part of the key, so two history rows for the same userId and
        // uri can coexist only if their params bytes differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayListHistory` (`userId` TEXT NOT NULL, `uri` TEXT NOT NULL, `params` BLOB NOT NULL, `title` TEXT NOT NULL, `size` INTEGER NOT NULL, `pic` TEXT NOT NULL, `playTime` INTEGER NOT NULL, `authorName` TEXT NOT NULL, PRIMARY KEY(`userId`, `uri`, `params`))");
        // Names such as order, condition and create are SQL keywords, which is why every
        // identifier is quoted with backticks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicTypeList` (`order` INTEGER NOT NULL, `status` INTEGER NOT NULL, `modifyStatus` INTEGER NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `authorId` TEXT NOT NULL, `num` INTEGER NOT NULL, `pic` TEXT NOT NULL, `condition` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `create` INTEGER NOT NULL, `modify` INTEGER NOT NULL, `playCount` TEXT NOT NULL, `favCount` TEXT NOT NULL, `dirType` INTEGER NOT NULL, `uin` TEXT NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`uin`, `id`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TagEntity` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT NOT NULL, `subId` INTEGER NOT NULL, `hasGeneralInfo` INTEGER NOT NULL, `isCreatorTag` INTEGER NOT NULL, `trace` TEXT, `tjReport` TEXT, PRIMARY KEY(`id`))");
        // Each row points at TagEntity.id with ON DELETE CASCADE, so deleting a tag removes its
        // mediaId links, but only while foreign_keys is ON, which onOpen sets.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaIdTagId` (`tagId` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, PRIMARY KEY(`tagId`, `mediaId`), FOREIGN KEY(`tagId`) REFERENCES `TagEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_MediaIdTagId_tagId` ON `MediaIdTagId` (`tagId`)");
        _db.execSQL("CREATE  INDEX `index_MediaIdTagId_mediaId` ON `MediaIdTagId` (`mediaId`)");
        // Same cascade toward Song.songKey: deleting the Song with songKey 7 also deletes every
        // MediaIdSongKey row whose songKey is 7.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaIdSongKey` (`songKey` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, PRIMARY KEY(`songKey`, `mediaId`), FOREIGN KEY(`songKey`) REFERENCES `Song`(`songKey`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_MediaIdSongKey_songKey` ON `MediaIdSongKey` (`songKey`)");
        _db.execSQL("CREATE  INDEX `index_MediaIdSongKey_mediaId` ON `MediaIdSongKey` (`mediaId`)");
        // PlaySongTimes has no foreign key to Song, so its counts are kept when the matching Song
        // row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaySongTimes` (`songKey` INTEGER NOT NULL, `playTimes` INTEGER NOT NULL, PRIMARY KEY(`songKey`))");
        // Bookkeeping table for the schema identity; it is missing from dropAllTables,
        // clearAllTables and the invalidation list, so it outlives wipes and rebuilds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite one row instead of adding rows, and the
        // stored hash equals the first hash passed to RoomOpenHelper below; when the two differ,
        // opening the file fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"180dbe4cb32a83e84f08cadc093a22df\")");
      }

      // Drops the nine entity tables but keeps room_master_table, whose hash row the following
      // createAllTables overwrites.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Song`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalSongRelate`");
        _db.execSQL("DROP TABLE IF EXISTS `SongRelate`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayListHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `MusicTypeList`");
        _db.execSQL("DROP TABLE IF EXISTS `TagEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MediaIdTagId`");
        _db.execSQL("DROP TABLE IF EXISTS `MediaIdSongKey`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaySongTimes`");
      }

      // Called once after createAllTables for a new file and forwards to each
      // RoomDatabase.Callback registered on the builder, in registration order; mCallbacks is null
      // when none were added, hence the check.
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
        // Stores the connection on the database object first, so work started from the callbacks
        // below runs against an open database.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before user callbacks run, so writes they
        // make reach observers of the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations: rebuilds the expected description of each table, reads the real one
      // from the file and compares them, throwing IllegalStateException with both descriptions at
      // the first mismatch, which aborts opening. Tables are checked in the same order as in
      // createAllTables.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 48 equals the number of Song columns. Each Column takes the name, declared
        // type, whether NOT NULL applies and the column's place in the primary key, where 0 means
        // not a key column; only songKey has 1 here.
        final HashMap<String, TableInfo.Column> _columnsSong = new HashMap<String, TableInfo.Column>(48);
        _columnsSong.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSong.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0));
        _columnsSong.put("albumMid", new TableInfo.Column("albumMid", "TEXT", false, 0));
        _columnsSong.put("albumName", new TableInfo.Column("albumName", "TEXT", false, 0));
        _columnsSong.put("albumDisplayName", new TableInfo.Column("albumDisplayName", "TEXT", false, 0));
        _columnsSong.put("singers", new TableInfo.Column("singers", "TEXT", true, 0));
        _columnsSong.put("mid", new TableInfo.Column("mid", "TEXT", false, 0));
        _columnsSong.put("mediaMid", new TableInfo.Column("mediaMid", "TEXT", false, 0));
        _columnsSong.put("mvid", new TableInfo.Column("mvid", "TEXT", false, 0));
        _columnsSong.put("mvWatchId", new TableInfo.Column("mvWatchId", "INTEGER", true, 0));
        _columnsSong.put("mvWatchType", new TableInfo.Column("mvWatchType", "INTEGER", true, 0));
        _columnsSong.put("file", new TableInfo.Column("file", "TEXT", true, 0));
        _columnsSong.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsSong.put("volumeGain", new TableInfo.Column("volumeGain", "REAL", true, 0));
        _columnsSong.put("volumePeak", new TableInfo.Column("volumePeak", "REAL", true, 0));
        _columnsSong.put("volumeLra", new TableInfo.Column("volumeLra", "REAL", true, 0));
        _columnsSong.put("tryBegin", new TableInfo.Column("tryBegin", "INTEGER", true, 0));
        _columnsSong.put("tryEnd", new TableInfo.Column("tryEnd", "INTEGER", true, 0));
        _columnsSong.put("belongCD", new TableInfo.Column("belongCD", "INTEGER", true, 0));
        _columnsSong.put("cdIndex", new TableInfo.Column("cdIndex", "TEXT", false, 0));
        _columnsSong.put("songSwitch", new TableInfo.Column("songSwitch", "INTEGER", true, 0));
        _columnsSong.put("actionIcons", new TableInfo.Column("actionIcons", "INTEGER", true, 0));
        _columnsSong.put("payPlay", new TableInfo.Column("payPlay", "INTEGER", true, 0));
        _columnsSong.put("payDownload", new TableInfo.Column("payDownload", "INTEGER", true, 0));
        _columnsSong.put("alert", new TableInfo.Column("alert", "INTEGER", true, 0));
        _columnsSong.put("msgId", new TableInfo.Column("msgId", "INTEGER", true, 0));
        _columnsSong.put("msgPay", new TableInfo.Column("msgPay", "INTEGER", true, 0));
        _columnsSong.put("msgShare", new TableInfo.Column("msgShare", "INTEGER", true, 0));
        _columnsSong.put("msgFav", new TableInfo.Column("msgFav", "INTEGER", true, 0));
        _columnsSong.put("msgDownload", new TableInfo.Column("msgDownload", "INTEGER", true, 0));
        _columnsSong.put("payTrackMonth", new TableInfo.Column("payTrackMonth", "INTEGER", true, 0));
        _columnsSong.put("payTrackPrice", new TableInfo.Column("payTrackPrice", "INTEGER", true, 0));
        _columnsSong.put("payAlbumPrice", new TableInfo.Column("payAlbumPrice", "INTEGER", true, 0));
        _columnsSong.put("payStatus", new TableInfo.Column("payStatus", "INTEGER", true, 0));
        _columnsSong.put("sosoUrl", new TableInfo.Column("sosoUrl", "TEXT", false, 0));
        _columnsSong.put("docId", new TableInfo.Column("docId", "TEXT", false, 0));
        _columnsSong.put("tryPlayStartTime", new TableInfo.Column("tryPlayStartTime", "INTEGER", true, 0));
        _columnsSong.put("tryPlayEndTime", new TableInfo.Column("tryPlayEndTime", "INTEGER", true, 0));
        _columnsSong.put("songFlag", new TableInfo.Column("songFlag", "INTEGER", true, 0));
        _columnsSong.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0));
        _columnsSong.put("genre", new TableInfo.Column("genre", "INTEGER", true, 0));
        _columnsSong.put("trace", new TableInfo.Column("trace", "TEXT", false, 0));
        _columnsSong.put("tjReport", new TableInfo.Column("tjReport", "TEXT", false, 0));
        _columnsSong.put("songKey", new TableInfo.Column("songKey", "INTEGER", true, 1));
        _columnsSong.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0));
        _columnsSong.put("songType", new TableInfo.Column("songType", "INTEGER", true, 0));
        _columnsSong.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsSong.put("localQuality", new TableInfo.Column("localQuality", "INTEGER", false, 0));
        // Song declares no foreign keys, so an empty set is expected, and any foreign key found in
        // the file counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSong = new HashSet<TableInfo.ForeignKey>(0);
        // Indexes are compared too, so both non-unique indexes from createAllTables must exist
        // under exactly these names.
        final HashSet<TableInfo.Index> _indicesSong = new HashSet<TableInfo.Index>(2);
        _indicesSong.add(new TableInfo.Index("index_Song_songId", false, Arrays.asList("songId")));
        _indicesSong.add(new TableInfo.Index("index_Song_songType", false, Arrays.asList("songType")));
        final TableInfo _infoSong = new TableInfo("Song", _columnsSong, _foreignKeysSong, _indicesSong);
        // Describes the table as it exists in the opened file, with its columns, foreign keys and
        // indexes.
        final TableInfo _existingSong = TableInfo.read(_db, "Song");
        // Comparing TableInfo objects instead of CREATE text means spacing such as the double
        // space in CREATE  INDEX does not matter; names, types, nullability, key positions,
        // foreign keys and indexes do.
        if (! _infoSong.equals(_existingSong)) {
          throw new IllegalStateException("Migration didn't properly handle Song(com.tencent.component.song.Song).\n"
                  + " Expected:\n" + _infoSong + "\n"
                  + " Found:\n" + _existingSong);
        }
        // LocalSongRelate has a single-column key, so local_song_key takes position 1.
        final HashMap<String, TableInfo.Column> _columnsLocalSongRelate = new HashMap<String, TableInfo.Column>(2);
        _columnsLocalSongRelate.put("local_song_key", new TableInfo.Column("local_song_key", "INTEGER", true, 1));
        _columnsLocalSongRelate.put("local_order", new TableInfo.Column("local_order", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSongRelate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSongRelate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalSongRelate = new TableInfo("LocalSongRelate", _columnsLocalSongRelate, _foreignKeysLocalSongRelate, _indicesLocalSongRelate);
        final TableInfo _existingLocalSongRelate = TableInfo.read(_db, "LocalSongRelate");
        if (! _infoLocalSongRelate.equals(_existingLocalSongRelate)) {
          throw new IllegalStateException("Migration didn't properly handle LocalSongRelate(com.tencent.component.song.persistence.LocalSongRelate).\n"
                  + " Expected:\n" + _infoLocalSongRelate + "\n"
                  + " Found:\n" + _existingLocalSongRelate);
        }
        // Positions 1 to 4 follow PRIMARY KEY(relate_uin, relate_id, relate_type, relate_song_key)
        // in order; swapping two positions fails the check even though the same columns are keyed.
        final HashMap<String, TableInfo.Column> _columnsSongRelate = new HashMap<String, TableInfo.Column>(8);
        _columnsSongRelate.put("relate_uin", new TableInfo.Column("relate_uin", "TEXT", true, 1));
        _columnsSongRelate.put("relate_id", new TableInfo.Column("relate_id", "INTEGER", true, 2));
        _columnsSongRelate.put("relate_type", new TableInfo.Column("relate_type", "INTEGER", true, 3));
        _columnsSongRelate.put("relate_song_key", new TableInfo.Column("relate_song_key", "INTEGER", true, 4));
        _columnsSongRelate.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsSongRelate.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsSongRelate.put("modifyStatus", new TableInfo.Column("modifyStatus", "INTEGER", true, 0));
        _columnsSongRelate.put("extra", new TableInfo.Column("extra", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSongRelate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSongRelate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSongRelate = new TableInfo("SongRelate", _columnsSongRelate, _foreignKeysSongRelate, _indicesSongRelate);
        final TableInfo _existingSongRelate = TableInfo.read(_db, "SongRelate");
        if (! _infoSongRelate.equals(_existingSongRelate)) {
          throw new IllegalStateException("Migration didn't properly handle SongRelate(com.tencent.component.song.persistence.SongRelate).\n"
                  + " Expected:\n" + _infoSongRelate + "\n"
                  + " Found:\n" + _existingSongRelate);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayListHistory = new HashMap<String, TableInfo.Column>(8);
        _columnsPlayListHistory.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsPlayListHistory.put("uri", new TableInfo.Column("uri", "TEXT", true, 2));
        // params is expected as a NOT NULL BLOB in third key position, matching PRIMARY
        // KEY(userId, uri, params).
        _columnsPlayListHistory.put("params", new TableInfo.Column("params", "BLOB", true, 3));
        _columnsPlayListHistory.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPlayListHistory.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsPlayListHistory.put("pic", new TableInfo.Column("pic", "TEXT", true, 0));
        _columnsPlayListHistory.put("playTime", new TableInfo.Column("playTime", "INTEGER", true, 0));
        _columnsPlayListHistory.put("authorName", new TableInfo.Column("authorName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayListHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayListHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayListHistory = new TableInfo("PlayListHistory", _columnsPlayListHistory, _foreignKeysPlayListHistory, _indicesPlayListHistory);
        final TableInfo _existingPlayListHistory = TableInfo.read(_db, "PlayListHistory");
        if (! _infoPlayListHistory.equals(_existingPlayListHistory)) {
          throw new IllegalStateException("Migration didn't properly handle PlayListHistory(com.tencent.component.song.persistence.PlayListHistory).\n"
                  + " Expected:\n" + _infoPlayListHistory + "\n"
                  + " Found:\n" + _existingPlayListHistory);
        }
        // Capacity 18 matches the MusicTypeList column count.
        final HashMap<String, TableInfo.Column> _columnsMusicTypeList = new HashMap<String, TableInfo.Column>(18);
        _columnsMusicTypeList.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsMusicTypeList.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMusicTypeList.put("modifyStatus", new TableInfo.Column("modifyStatus", "INTEGER", true, 0));
        _columnsMusicTypeList.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsMusicTypeList.put("author", new TableInfo.Column("author", "TEXT", true, 0));
        _columnsMusicTypeList.put("authorId", new TableInfo.Column("authorId", "TEXT", true, 0));
        _columnsMusicTypeList.put("num", new TableInfo.Column("num", "INTEGER", true, 0));
        _columnsMusicTypeList.put("pic", new TableInfo.Column("pic", "TEXT", true, 0));
        _columnsMusicTypeList.put("condition", new TableInfo.Column("condition", "INTEGER", true, 0));
        _columnsMusicTypeList.put("fid", new TableInfo.Column("fid", "INTEGER", true, 0));
        _columnsMusicTypeList.put("create", new TableInfo.Column("create", "INTEGER", true, 0));
        _columnsMusicTypeList.put("modify", new TableInfo.Column("modify", "INTEGER", true, 0));
        _columnsMusicTypeList.put("playCount", new TableInfo.Column("playCount", "TEXT", true, 0));
        _columnsMusicTypeList.put("favCount", new TableInfo.Column("favCount", "TEXT", true, 0));
        _columnsMusicTypeList.put("dirType", new TableInfo.Column("dirType", "INTEGER", true, 0));
        // uin, id and type come last in the table yet take key positions 1, 2 and 3: position
        // follows the PRIMARY KEY clause, not column order, and the HashMap keeps no order anyway.
        _columnsMusicTypeList.put("uin", new TableInfo.Column("uin", "TEXT", true, 1));
        _columnsMusicTypeList.put("id", new TableInfo.Column("id", "INTEGER", true, 2));
        _columnsMusicTypeList.put("type", new TableInfo.Column("type", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicTypeList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicTypeList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicTypeList = new TableInfo("MusicTypeList", _columnsMusicTypeList, _foreignKeysMusicTypeList, _indicesMusicTypeList);
        final TableInfo _existingMusicTypeList = TableInfo.read(_db, "MusicTypeList");
        if (! _infoMusicTypeList.equals(_existingMusicTypeList)) {
          throw new IllegalStateException("Migration didn't properly handle MusicTypeList(com.tencent.component.song.persistence.MusicTypeList).\n"
                  + " Expected:\n" + _infoMusicTypeList + "\n"
                  + " Found:\n" + _existingMusicTypeList);
        }
        // trace and tjReport are the only nullable TagEntity columns; id alone forms the key.
        final HashMap<String, TableInfo.Column> _columnsTagEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsTagEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTagEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTagEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsTagEntity.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0));
        _columnsTagEntity.put("hasGeneralInfo", new TableInfo.Column("hasGeneralInfo", "INTEGER", true, 0));
        _columnsTagEntity.put("isCreatorTag", new TableInfo.Column("isCreatorTag", "INTEGER", true, 0));
        _columnsTagEntity.put("trace", new TableInfo.Column("trace", "TEXT", false, 0));
        _columnsTagEntity.put("tjReport", new TableInfo.Column("tjReport", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagEntity = new TableInfo("TagEntity", _columnsTagEntity, _foreignKeysTagEntity, _indicesTagEntity);
        final TableInfo _existingTagEntity = TableInfo.read(_db, "TagEntity");
        if (! _infoTagEntity.equals(_existingTagEntity)) {
          throw new IllegalStateException("Migration didn't properly handle TagEntity(com.tencent.component.song.definition.TagEntity).\n"
                  + " Expected:\n" + _infoTagEntity + "\n"
                  + " Found:\n" + _existingTagEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaIdTagId = new HashMap<String, TableInfo.Column>(2);
        _columnsMediaIdTagId.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 1));
        _columnsMediaIdTagId.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 2));
        // Exactly one foreign key is expected for MediaIdTagId.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaIdTagId = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, the ON DELETE action, the ON UPDATE action, then child
        // and parent columns: tagId references TagEntity.id, cascading on delete and doing nothing
        // on update.
        _foreignKeysMediaIdTagId.add(new TableInfo.ForeignKey("TagEntity", "CASCADE", "NO ACTION", Arrays.asList("tagId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaIdTagId = new HashSet<TableInfo.Index>(2);
        _indicesMediaIdTagId.add(new TableInfo.Index("index_MediaIdTagId_tagId", false, Arrays.asList("tagId")));
        _indicesMediaIdTagId.add(new TableInfo.Index("index_MediaIdTagId_mediaId", false, Arrays.asList("mediaId")));
        final TableInfo _infoMediaIdTagId = new TableInfo("MediaIdTagId", _columnsMediaIdTagId, _foreignKeysMediaIdTagId, _indicesMediaIdTagId);
        final TableInfo _existingMediaIdTagId = TableInfo.read(_db, "MediaIdTagId");
        if (! _infoMediaIdTagId.equals(_existingMediaIdTagId)) {
          throw new IllegalStateException("Migration didn't properly handle MediaIdTagId(com.tencent.component.song.definition.MediaIdTagId).\n"
                  + " Expected:\n" + _infoMediaIdTagId + "\n"
                  + " Found:\n" + _existingMediaIdTagId);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaIdSongKey = new HashMap<String, TableInfo.Column>(2);
        _columnsMediaIdSongKey.put("songKey", new TableInfo.Column("songKey", "INTEGER", true, 1));
        _columnsMediaIdSongKey.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaIdSongKey = new HashSet<TableInfo.ForeignKey>(1);
        // Same shape, pointing songKey at Song.songKey with a cascade on delete.
        _foreignKeysMediaIdSongKey.add(new TableInfo.ForeignKey("Song", "CASCADE", "NO ACTION", Arrays.asList("songKey"), Arrays.asList("songKey")));
        final HashSet<TableInfo.Index> _indicesMediaIdSongKey = new HashSet<TableInfo.Index>(2);
        _indicesMediaIdSongKey.add(new TableInfo.Index("index_MediaIdSongKey_songKey", false, Arrays.asList("songKey")));
        _indicesMediaIdSongKey.add(new TableInfo.Index("index_MediaIdSongKey_mediaId", false, Arrays.asList("mediaId")));
        final TableInfo _infoMediaIdSongKey = new TableInfo("MediaIdSongKey", _columnsMediaIdSongKey, _foreignKeysMediaIdSongKey, _indicesMediaIdSongKey);
        final TableInfo _existingMediaIdSongKey = TableInfo.read(_db, "MediaIdSongKey");
        if (! _infoMediaIdSongKey.equals(_existingMediaIdSongKey)) {
          throw new IllegalStateException("Migration didn't properly handle MediaIdSongKey(com.tencent.component.song.definition.MediaIdSongKey).\n"
                  + " Expected:\n" + _infoMediaIdSongKey + "\n"
                  + " Found:\n" + _existingMediaIdSongKey);
        }
        // Last table checked: no foreign keys and no indexes, only the songKey key column and the
        // playTimes column.
        final HashMap<String, TableInfo.Column> _columnsPlaySongTimes = new HashMap<String, TableInfo.Column>(2);
        _columnsPlaySongTimes.put("songKey", new TableInfo.Column("songKey", "INTEGER", true, 1));
        _columnsPlaySongTimes.put("playTimes", new TableInfo.Column("playTimes", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaySongTimes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaySongTimes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaySongTimes = new TableInfo("PlaySongTimes", _columnsPlaySongTimes, _foreignKeysPlaySongTimes, _indicesPlaySongTimes);
        final TableInfo _existingPlaySongTimes = TableInfo.read(_db, "PlaySongTimes");
        if (! _infoPlaySongTimes.equals(_existingPlaySongTimes)) {
          throw new IllegalStateException("Migration didn't properly handle PlaySongTimes(com.tencent.component.song.persistence.PlaySongTimes).\n"
                  + " Expected:\n" + _infoPlaySongTimes + "\n"
                  + " Found:\n" + _existingPlaySongTimes);
        }
      }
    }, "180dbe4cb32a83e84f08cadc093a22df", "cc6d9e01342ecc1efdedff92cc9e4de3");
    // configuration.name is the file name chosen on the builder; SupportSQLiteOpenHelper treats a
    // null name as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the SQLite implementation behind the
    // helper can change without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Names every table whose writes notify observers; a table left out here would still be written,
  // but observed queries on it would not refresh, and each name must be spelled as in
  // createAllTables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Song","LocalSongRelate","SongRelate","PlayListHistory","MusicTypeList","TagEntity","MediaIdTagId","MediaIdSongKey","PlaySongTimes");
  }
}
