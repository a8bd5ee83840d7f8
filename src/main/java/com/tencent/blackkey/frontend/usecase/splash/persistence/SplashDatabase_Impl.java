/*
 * Opens and describes a Room-backed SQLite database that holds a single Splash table of entries
 * keyed by flashId. createOpenHelper wraps a RoomOpenHelper around the inner delegate. The
 * platform helper then calls back into createAllTables, validateMigration, onCreate and onOpen as
 * the file is created, upgraded or opened. onOpen stores the connection and starts the
 * invalidation tracker for the one table named in createInvalidationTracker. The DAO is created
 * once on first request and shared. clearAllTables empties the table and must run off the main
 * thread.
 */
package com.tencent.blackkey.frontend.usecase.splash.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tencent.blackkey.frontend.usecase.splash.dao.SplashDao;
import com.tencent.blackkey.frontend.usecase.splash.dao.SplashDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class SplashDatabase_Impl extends SplashDatabase {
    /**
     * The DAO is built lazily, and volatile lets a thread that sees it non-null outside the lock
     * also see a fully constructed object.
     */
    private volatile SplashDao splashDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The first hash string must stay identical to the one written into room_master_table in
        // createAllTables below. Change both together whenever the Splash schema changes.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new SplashOpenHelperDelegate(2), "bdd3cba15cf66d92bf4a03f3e285eff7", "8e0339c9a84696ab9c2561f1b70d135e");
        // The platform helper takes the file name from the configuration and uses the
        // RoomOpenHelper as its callback, so creation and upgrades go through the delegate; the
        // configured factory decides which concrete SQLite helper is built.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        SupportSQLiteOpenHelper.Factory supportSQLiteOpenHelperFactory = databaseConfiguration.sqliteOpenHelperFactory;
        return supportSQLiteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only Splash is registered, so observers are notified for writes to that table alone; a
        // table added to the schema must also be listed here.
        return new InvalidationTracker(this, "Splash");
    }

    @Override
    public void clearAllTables() {
        // This throws when called on the main thread, since the delete, checkpoint and VACUUM
        // below are blocking disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; if it throws, setTransactionSuccessful is skipped
            // and endTransaction rolls it back.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `Splash`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs whether or not the delete succeeded: the full checkpoint copies the
            // write-ahead log into the main file, then VACUUM rebuilds the file to drop freed
            // pages. VACUUM fails inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SplashDao getSplashDao() {
        // This is a fast path without locking; the second null check inside the lock stops two
        // threads that both saw null from creating two DAOs.
        if (this.splashDao != null) {
            return this.splashDao;
        }
        synchronized (this) {
            if (this.splashDao == null) {
                this.splashDao = new SplashDao_Impl(this);
            }
            return this.splashDao;
        }
    }

    /**
     * Built with version 2. Its table definition must agree column for column with the check in
     * validateMigration().
     */
    class SplashOpenHelperDelegate extends RoomOpenHelper.Delegate {
        SplashOpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Column names, types and nullability here must agree with the expected TableInfo in
            // validateMigration; startTime and endTime are the only nullable columns, and flashId
            // alone is the primary key.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Splash` (`flashId` INTEGER NOT NULL, `name` TEXT NOT NULL, `subName` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `jumpOver` INTEGER NOT NULL, `startTime` INTEGER, `endTime` INTEGER, `jumpScheme` TEXT NOT NULL, `resType` INTEGER NOT NULL, `resUrl` TEXT NOT NULL, `displayTime` INTEGER NOT NULL, `pic480x800` TEXT NOT NULL, `pic640x960` TEXT NOT NULL, `pic720x1280` TEXT NOT NULL, `pic640x1136` TEXT NOT NULL, `pic750x1334` TEXT NOT NULL, `pic1125x2436` TEXT NOT NULL, `pic1080x1920` TEXT NOT NULL, PRIMARY KEY(`flashId`))");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // A fixed id of 42 with INSERT OR REPLACE keeps exactly one identity row, which is
            // overwritten rather than duplicated when the tables are created again.
            supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bdd3cba15cf66d92bf4a03f3e285eff7\")");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Room calls this when it discards the schema instead of migrating; only Splash is
            // dropped, and room_master_table is left for createAllTables to overwrite.
            supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `Splash`");
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The callback list may be null, which simply means there is nothing to notify.
            if (SplashDatabase_Impl.this.mCallbacks != null) {
                int size = SplashDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) SplashDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The opened connection is stored on the database before the tracker is set up and
            // before callbacks run, so both work against this connection.
            SplashDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
            SplashDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
            if (SplashDatabase_Impl.this.mCallbacks != null) {
                int size = SplashDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) SplashDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                }
            }
        }

        @Override
        protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Each Column gives the name, declared type, whether it is NOT NULL, and its position
            // in the primary key: 1 marks flashId as the first key column, and 0 means not part of
            // the key. For example, a migration that left startTime NOT NULL reads back notNull
            // true against the expected false, so the equality check fails.
            HashMap hashMap = new HashMap(18);
            hashMap.put("flashId", new TableInfo.Column("flashId", "INTEGER", true, 1));
            hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0));
            hashMap.put("subName", new TableInfo.Column("subName", "TEXT", true, 0));
            hashMap.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0));
            hashMap.put("jumpOver", new TableInfo.Column("jumpOver", "INTEGER", true, 0));
            hashMap.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0));
            hashMap.put("endTime", new TableInfo.Column("endTime", "INTEGER", false, 0));
            hashMap.put("jumpScheme", new TableInfo.Column("jumpScheme", "TEXT", true, 0));
            hashMap.put("resType", new TableInfo.Column("resType", "INTEGER", true, 0));
            hashMap.put("resUrl", new TableInfo.Column("resUrl", "TEXT", true, 0));
            hashMap.put("displayTime", new TableInfo.Column("displayTime", "INTEGER", true, 0));
            hashMap.put("pic480x800", new TableInfo.Column("pic480x800", "TEXT", true, 0));
            hashMap.put("pic640x960", new TableInfo.Column("pic640x960", "TEXT", true, 0));
            hashMap.put("pic720x1280", new TableInfo.Column("pic720x1280", "TEXT", true, 0));
            hashMap.put("pic640x1136", new TableInfo.Column("pic640x1136", "TEXT", true, 0));
            hashMap.put("pic750x1334", new TableInfo.Column("pic750x1334", "TEXT", true, 0));
            hashMap.put("pic1125x2436", new TableInfo.Column("pic1125x2436", "TEXT", true, 0));
            hashMap.put("pic1080x1920", new TableInfo.Column("pic1080x1920", "TEXT", true, 0));
            // No foreign keys or indices are expected, so a migration that adds an index to Splash
            // also fails the comparison.
            TableInfo tableInfo = new TableInfo("Splash", hashMap, new HashSet(0), new HashSet(0));
            // The actual schema is read from the opened file; a mismatch throws, which stops the
            // database from opening with a table that disagrees with the declared columns.
            TableInfo read = TableInfo.read(supportSQLiteDatabase, "Splash");
            if (!tableInfo.equals(read)) {
                throw new IllegalStateException("Migration didn't properly handle Splash(com.tencent.blackkey.frontend.usecase.splash.persistence.Splash).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }
    }
}
