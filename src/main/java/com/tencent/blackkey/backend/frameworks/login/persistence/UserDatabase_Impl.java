/*
 * Room database implementation for a single `User` table keyed by `uin`. createOpenHelper builds a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema at version 2, and
 * passes the open database to the invalidation tracker and then to any registered callbacks.
 * clearAllTables empties the table inside a transaction and then compacts the file. userDao lazily
 * builds one shared DAO bound to this database.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class UserDatabase_Impl extends UserDatabase {
    /**
     * Cached DAO. It is volatile so that the unlocked fast path in userDao sees a fully published
     * instance once another thread has assigned it.
     */
    private volatile UserDao userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Schema version is 2. The first hash passed after the delegate is the same identity hash
        // that createAllTables writes into room_master_table, and Room compares the two to detect
        // a schema that differs from this code's.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Every column is NOT NULL and uin is the only primary key, so a second row with
                // the same uin conflicts instead of being added. validateMigration expects exactly
                // these columns.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `User` (`openId` TEXT NOT NULL, `wxUnionId` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `musicKey` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `accessTokenExpiredTime` INTEGER NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `personality` TEXT NOT NULL, `gender` INTEGER NOT NULL, `birth` INTEGER NOT NULL, `vip_flag` INTEGER NOT NULL, `vip_level` INTEGER NOT NULL, `vip_start_time` TEXT NOT NULL, `vip_end_time` TEXT NOT NULL, `refreshKey` TEXT NOT NULL, `uin` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`uin`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the identity hash, and INSERT OR REPLACE keeps it a single row
                // even if creation runs again.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"030ddaab5e52fd8361c70a7a23f05810\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Drops only the User table and leaves room_master_table untouched.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `User`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mCallbacks is null when no callbacks were registered. Otherwise each callback
                // receives the newly created database, in list order.
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The open database is stored first, then the invalidation tracker is set up on
                // it, and only after that are callbacks notified. Callbacks therefore see a fully
                // initialised database object.
                UserDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                UserDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected schema: 18 columns, all not-null, with uin at primary-key position 1
                // and every other column at 0. There are no foreign keys and no indices.
                HashMap hashMap = new HashMap(18);
                hashMap.put("openId", new TableInfo.Column("openId", "TEXT", true, 0));
                hashMap.put("wxUnionId", new TableInfo.Column("wxUnionId", "TEXT", true, 0));
                hashMap.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", true, 0));
                hashMap.put("musicKey", new TableInfo.Column("musicKey", "TEXT", true, 0));
                hashMap.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0));
                hashMap.put("accessTokenExpiredTime", new TableInfo.Column("accessTokenExpiredTime", "INTEGER", true, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                hashMap.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0));
                hashMap.put("personality", new TableInfo.Column("personality", "TEXT", true, 0));
                hashMap.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
                hashMap.put("birth", new TableInfo.Column("birth", "INTEGER", true, 0));
                hashMap.put("vip_flag", new TableInfo.Column("vip_flag", "INTEGER", true, 0));
                hashMap.put("vip_level", new TableInfo.Column("vip_level", "INTEGER", true, 0));
                hashMap.put("vip_start_time", new TableInfo.Column("vip_start_time", "TEXT", true, 0));
                hashMap.put("vip_end_time", new TableInfo.Column("vip_end_time", "TEXT", true, 0));
                hashMap.put("refreshKey", new TableInfo.Column("refreshKey", "TEXT", true, 0));
                hashMap.put("uin", new TableInfo.Column("uin", "TEXT", true, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                TableInfo tableInfo = new TableInfo("User", hashMap, new HashSet(0), new HashSet(0));
                // The live table is read back after a migration. Any difference in columns, types,
                // nullability or key position throws, and the message reports both the expected
                // and the found schema.
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "User");
                if (!tableInfo.equals(read)) {
                    throw new IllegalStateException("Migration didn't properly handle User(com.tencent.blackkey.backend.frameworks.login.persistence.User).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
            }
        }, "030ddaab5e52fd8361c70a7a23f05810", "3561c6ceefd78b18ca34f3261d0a4612");
        // The framework helper uses the configured name and takes roomOpenHelper as its callback,
        // so the delegate above runs on create, upgrade and open.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the User table is observed for changes.
        return new InvalidationTracker(this, "User");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the delete, checkpoint and VACUUM below are
        // blocking disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete is committed only if setTransactionSuccessful is reached; otherwise
            // endTransaction rolls it back.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `User`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs even if the delete failed. A full WAL checkpoint moves pending pages into
            // the main file, and VACUUM runs only when no transaction is still open, because
            // SQLite rejects VACUUM inside a transaction.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao userDao() {
        UserDao dao;
        // Double-checked lazy init. The first read skips locking once the DAO exists, and the
        // second check under the lock stops two threads from each creating a UserDaoImpl.
        if (this.userDao != null) {
            return this.userDao;
        }
        synchronized (this) {
            if (this.userDao == null) {
                this.userDao = new UserDaoImpl(this);
            }
            dao = this.userDao;
        }
        return dao;
    }
}
