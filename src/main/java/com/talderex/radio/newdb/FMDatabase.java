/*
 * Opens and versions the app's SQLite database through a WCDB SQLiteOpenHelper. A fresh install
 * runs createTables, which builds the newest schema in one pass from the statements given by
 * ProgrammeCache, SongCache, MhzCache and AlbumCache. An existing install runs onUpgrade instead,
 * which walks one version at a time and applies the matching schema change. getInstance keeps one
 * shared helper in a static field, and the cache helpers fetch it for every query. A schema change
 * needs both a new upgrade step and the same change in createTables.
 */
package com.talderex.radio.newdb;

import android.content.Context;
import android.database.Cursor;

import com.talderex.radio.newdb.cache.AlbumCache;
import com.talderex.radio.newdb.cache.MhzCache;
import com.talderex.radio.newdb.cache.ProgrammeCache;
import com.talderex.radio.newdb.cache.SongCache;
import com.talderex.radio.utils.LogUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class FMDatabase extends SQLiteOpenHelper {

    //数据库名
    public static final String DATABASE_NAME = "fm_radio.db";
    //数据库版本号
    private static int DATABASE_VERSION = 9;
    private String TAG = getClass().getName();
    /**
     * Shared instance handed out by getInstance. Once set it is never replaced, so later calls
     * ignore their Context argument.
     */
    private static FMDatabase fmDatabase;

    public FMDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and turns on write-ahead logging only then. Every later
     * call returns the same object.
     */
    public static FMDatabase getInstance(Context context) {
        if (fmDatabase == null) {
            fmDatabase = new FMDatabase(context);
            fmDatabase.setWriteAheadLoggingEnabled(true);
        }
        return fmDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * 在本APP升级时，通过在oldVersion做case处理或update处理，在新版本中添加一个新的table或删除一个table或添加或删除一个字段
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps from the stored version to the target one version at a time, so each case upgrades
        // from exactly that version. For example, an install at 6 moving to 9 runs case 6, then
        // case 7, then case 8.
        for (int version = oldVersion; version < newVersion; ++version) {
            switch (version) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                case 3:
                    upgradeToVersion4(db, oldVersion, newVersion);
                    break;
                case 4:
                    upgradeToVersion5(db);
                    break;
                case 5:
                    upgradeToVersion6(db);
                    break;
                // Version 6 goes straight to the version 8 schema by building the search table and
                // filling it. Case 7 then runs as well but does nothing, because oldVersion is 6,
                // not 7.
                case 6:
                    upgradeToVersion8(db);
                    break;
                // Acts only when the install started at 7. Upgrading 7 to 9 drops and rebuilds
                // SongCache and its search table here, then case 8 adds the offline search table.
                case 7:
                    upgrade7ToVersion8(db, oldVersion);
                    break;
                case 8:
                    upgradeToVersion9(db);
                    break;
                default:
                    break;
            }
        }
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        String tagUpdateTime = "database-onUpgrade()->add update_time";
        LogUtils.d(TAG, tagUpdateTime);
        // The default is the time of this upgrade, written into the schema as a literal. Every row
        // present at that moment gets that same timestamp, and so does any later row inserted
        // without update_time.
        db.execSQL("ALTER TABLE SongCache ADD COLUMN update_time LONG DEFAULT " + System.currentTimeMillis());
        db.execSQL("ALTER TABLE SongCache ADD COLUMN offline_time LONG DEFAULT 0");
        db.execSQL("ALTER TABLE SongCache ADD COLUMN offline_order LONG DEFAULT 0");
        db.execSQL("ALTER TABLE SongCache ADD COLUMN update_time_in_server LONG DEFAULT 0");
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        // alter table xxx add column; 给已有表添加字段
        String tagUpdateServerTime = "onUpgrade()->update update_time_in_server";
        LogUtils.e(TAG, tagUpdateServerTime);
        // Upgrading from 1 already added this column in upgradeToVersion2. SQLite rejects adding a
        // column that already exists, so this check lets the 2-to-3 step run after it.
        if (!hasColumn(db, "SongCache", "update_time_in_server")) {
            db.execSQL("ALTER TABLE SongCache ADD COLUMN update_time_in_server LONG DEFAULT 0");
        }
    }

    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, which is
        // all getColumnIndex needs. getColumnIndex returns -1 for an absent column.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * SongCache添加release相关字段，并创建AlbumCache表
     */
    private void upgradeToVersion4(SQLiteDatabase db, int oldVersion, int newVersion) {
        String tag = "onUpgrade()->oldVersion:" + oldVersion + "newVersion:" + newVersion;
        LogUtils.d(TAG, tag);

        //SongCache增加新的字段
        db.execSQL("ALTER TABLE SongCache ADD COLUMN release_id TEXT NOT NULL DEFAULT ''");
        // Like release_id above, this column and release_link are NOT NULL. SQLite only allows
        // adding a NOT NULL column with a non-null default, hence the empty-string defaults.
        db.execSQL("ALTER TABLE SongCache ADD COLUMN release_ssid TEXT NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE SongCache ADD COLUMN release_link TEXT NOT NULL DEFAULT ''");

        //创建AlbumCache表格
        AlbumCache albumCache = new AlbumCache();
        // The album table first appears at this version, so existing installs get it here while
        // new installs get it from createTables.
        db.execSQL(albumCache.getCreateTableStatement());
    }

    /**
     * SongCache 添加partner_source字段
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        String tag = "onUpgrade()-> update partner_source field";
        LogUtils.d(TAG, tag);

        //SongCache增加新的字段
        db.execSQL("ALTER TABLE SongCache ADD COLUMN partner_sources TEXT NOT NULL DEFAULT ''");
    }

    /**
     * SongCache 添加all_play_sources字段
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        String tag = "onUpgrade()-> update all_play_sources field";
        LogUtils.d(TAG, tag);

        db.execSQL("ALTER TABLE SongCache ADD COLUMN all_play_sources TEXT NOT NULL DEFAULT ''");
    }

    /**
     * upgrade SongCacheSearch USING fts4
     */
    private void upgradeToVersion8(SQLiteDatabase db) {
        String tag = "onUpgrade()-> update SongCacheSearch USING fts4";
        LogUtils.d(TAG, tag);

        // Creating and filling the search table form one transaction. If either statement throws,
        // the exception is printed, endTransaction rolls both back, and the upgrade loop carries
        // on to the next version.
        db.beginTransaction();
        try {
            SongCache songCache = new SongCache();
            String statement = songCache.getCreateSearchTableStatement();
            db.execSQL(statement);
            String insertStatement = songCache.getInsertSearchStatement();
            db.execSQL(insertStatement);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 重建SongCache表（仅当旧版本为7时）
     */
    private void upgrade7ToVersion8(SQLiteDatabase db, int oldVersion) {
        String tag = "onUpgrade()-> update SongCache 483";
        LogUtils.d(TAG, tag);
        if (oldVersion == 7) {
            // Existing song rows are discarded here, so the rebuilt table starts empty.
            db.execSQL("DROP TABLE IF EXISTS SongCache");
            db.execSQL(new SongCache().getCreateTableStatement());
            db.execSQL(new SongCache().getCreateSearchTableStatement());
        }
    }

    /**
     * 离线fts4
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        String tag = "onUpgrade()-> create OfflineSongCacheSearch USING fts4";
        LogUtils.d(TAG, tag);

        // If creating the offline search table throws, the error is only printed and the
        // transaction is rolled back. onUpgrade continues regardless.
        db.beginTransaction();
        try {
            SongCache songCache = new SongCache();
            String createStatement = songCache.getCreateOfflineSearchTableStatement();
            db.execSQL(createStatement);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 首次创建数据库时调用，必须和最新的onUpgrade()保持一致
     **/
    private void createTables(SQLiteDatabase db) {
        // Builds both search tables here as well, the ones the upgrade path adds in versions 8 and
        // 9, so a fresh install needs no upgrade step.
        ProgrammeCache programmeCache = new ProgrammeCache();
        String createProgrammeTables = programmeCache.getCreateTableStatement();
        db.execSQL(createProgrammeTables);

        SongCache songCache = new SongCache();
        String statement = songCache.getCreateTableStatement();
        db.execSQL(statement);
        String searchStatement = songCache.getCreateSearchTableStatement();
        db.execSQL(searchStatement);
        db.execSQL(songCache.getCreateOfflineSearchTableStatement());

        MhzCache mhzCache = new MhzCache();
        String tableStatement = mhzCache.getCreateTableStatement();
        db.execSQL(tableStatement);

        AlbumCache albumCache = new AlbumCache();
        db.execSQL(albumCache.getCreateTableStatement());
    }
}
