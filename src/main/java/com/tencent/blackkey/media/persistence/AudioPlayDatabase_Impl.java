/*
 * Opens and describes a Room-backed SQLite database with one table, EKeyFileInfo, keyed by
 * filePath. The RoomOpenHelper built in createOpenHelper routes the platform helper's create, open
 * and upgrade events to the inner delegate. The delegate creates or drops the table, checks
 * migrated schemas and notifies registered callbacks. onOpen records the connection and starts
 * change tracking for the table named in createInvalidationTracker. The AudioPlayDao is built once
 * on first request and then reused.
 */
package com.tencent.blackkey.media.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.media.persistence.dao.AudioPlayDao;
import com.tencent.blackkey.media.persistence.dao.EKeyFileInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class AudioPlayDatabase_Impl extends AudioPlayDatabase {
    /**
     * This holds the single AudioPlayDao, an EKeyFileInfoDao_Impl; volatile makes the unlocked
     * read in getAudioPlayDao see a complete object.
     */
    private volatile AudioPlayDao eKeyFileInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The first hash must match the value written into room_master_table in createAllTables() below. Update
        // both whenever the EKeyFileInfo schema changes.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new AudioPlayOpenHelperDelegate(1), "0342b9ceb3871ea2e62c6575774bc80e", "5a0f6aff3277b9d89079012466077d78");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        // Whichever SQLite helper factory the configuration supplies builds the real helper, and
        // the name set above is the on-disk database file.
        SupportSQLiteOpenHelper.Factory supportSQLiteOpenHelperFactory = databaseConfiguration.sqliteOpenHelperFactory;
        return supportSQLiteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Change notifications cover EKeyFileInfo only, so any new table must be added to this
        // list.
        return new InvalidationTracker(this, "EKeyFileInfo");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete fails, the transaction ends without being marked successful and is
            // rolled back, but the checkpoint and VACUUM in finally still run.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `EKeyFileInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside an open transaction, so it is skipped when a caller already
            // holds one on this connection.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AudioPlayDao getAudioPlayDao() {
        if (this.eKeyFileInfoDao != null) {
            return this.eKeyFileInfoDao;
        }
        synchronized (this) {
            // The field is checked again under the lock so that concurrent first calls share one
            // DAO instead of each building their own.
            if (this.eKeyFileInfoDao == null) {
                this.eKeyFileInfoDao = new EKeyFileInfoDao_Impl(this);
            }
            return this.eKeyFileInfoDao;
        }
    }

    class AudioPlayOpenHelperDelegate extends RoomOpenHelper.Delegate {
        /**
         * The version, 1 here, is the schema version RoomOpenHelper works with to choose between
         * creating, migrating or simply opening the file.
         */
        AudioPlayOpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
            // filePath is the primary key, so each file path has at most one row; eKey and songMid
            // are the only nullable columns, matching notNull false in validateMigration.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `EKeyFileInfo` (`filePath` TEXT NOT NULL, `tagLength` INTEGER NOT NULL, `eKey` TEXT, `songId` INTEGER NOT NULL, `songType` INTEGER NOT NULL, `songMid` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // There is one identity row with the fixed id 42, replaced rather than duplicated each
            // time the tables are created.
            supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0342b9ceb3871ea2e62c6575774bc80e\")");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
            // This is used when the old schema is discarded rather than migrated;
            // room_master_table is kept and overwritten on creation.
            supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `EKeyFileInfo`");
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
            if (AudioPlayDatabase_Impl.this.mCallbacks != null) {
                int size = AudioPlayDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) AudioPlayDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The connection is stored before tracker setup and before the callbacks, so both use
            // the newly opened database.
            AudioPlayDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
            AudioPlayDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
            if (AudioPlayDatabase_Impl.this.mCallbacks != null) {
                int size = AudioPlayDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) AudioPlayDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                }
            }
        }

        @Override
        protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The expected schema has seven columns, with filePath alone at primary-key position
            // 1, and no foreign keys or indices. For example, a migration that created songMid as
            // NOT NULL reads back notNull true where false is expected, and the check below fails.
            HashMap hashMap = new HashMap(7);
            hashMap.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1));
            hashMap.put("tagLength", new TableInfo.Column("tagLength", "INTEGER", true, 0));
            hashMap.put("eKey", new TableInfo.Column("eKey", "TEXT", false, 0));
            hashMap.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0));
            hashMap.put("songType", new TableInfo.Column("songType", "INTEGER", true, 0));
            hashMap.put("songMid", new TableInfo.Column("songMid", "TEXT", false, 0));
            hashMap.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
            TableInfo tableInfo = new TableInfo("EKeyFileInfo", hashMap, new HashSet(0), new HashSet(0));
            TableInfo read = TableInfo.read(supportSQLiteDatabase, "EKeyFileInfo");
            // A mismatch between the expected and actual schema throws, so the database never
            // opens with a table that disagrees with the declared columns.
            if (!tableInfo.equals(read)) {
                throw new IllegalStateException("Migration didn't properly handle EKeyFileInfo(dordara.paradox.data.store.model.EKeyFileInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }
    }
}
