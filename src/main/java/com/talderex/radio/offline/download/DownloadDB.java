/*
 * Stores download records in a SQLite table named downloads, reached through the nested
 * SQLiteOpenHelper, and converts between rows and DownloadInfo objects. getContentValues builds a
 * row from a DownloadInfo, and getDownloadInfo builds a DownloadInfo from the current cursor row;
 * both go by the names in Columns. Updates, deletes and single lookups match rows on the download
 * URL, and state lookups match the stored enum name. Query helpers hand back open cursors, which
 * getListByCursor and getByCursor read and then close. SQLExceptions are mostly caught and
 * printed, and the method then returns false, 0 or null.
 */
package com.talderex.radio.offline.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import priberix.log.NLog;

public class DownloadDB {

    final static String TAG = DownloadDB.class.getSimpleName();
    final static boolean DEBUG = true;

    /**
     * Name of the SQLite file the helper opens; renaming it makes the helper start a new empty
     * database instead of reading the existing records.
     */
    final static String DB_NAME = "downlaods.db";
    final static int VERSION_INIT = 1;
    /**
     * VERSION is handed to SQLiteOpenHelper, and it equals VERSION_INIT, so onUpgrade is only
     * called once VERSION is raised above the version stored in an existing file.
     */
    final static int VERSION = 1;

    final static String TABLE_DOWNLOADS = "downloads";

    /**
     * DEBUG is a constant, so while it is true every debug() call logs at verbose level through
     * NLog under TAG; error() logs whatever DEBUG holds.
     */
    static void debug(String log) {
        if (DEBUG) {
            NLog.v(TAG, log);
        }
    }

    static void error(String log) {
        NLog.e(TAG, log);
    }

    public static final String AUTHORITY = "com.talderex.radio.downloads";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DOWNLOADS);

    /**
     * Zero sentinels; bulkInsert starts its counter at INVALID_INT, so a null or empty list yields
     * 0.
     */
    public static final int INVALID_INT = 0;
    public static final long INVALID_LONG = 0;

    @SuppressWarnings("unused")
    public static final int NOTIFICATION_HIDE = 0;
    @SuppressWarnings("unused")
    public static final int NOTIFICATION_BRAODCAST = 1;
    @SuppressWarnings("unused")
    public static final int NOTIFICATION_UI = 2;

    private Context mContext;

    private DBHelper mDBHelper;

    public DownloadDB(Context context) {
        debug("DownloadDB()");
        mContext = context;
        // Only the helper object is built here; SQLiteOpenHelper opens or creates the file,
        // running onCreate if needed, on the first getWritableDatabase or getReadableDatabase
        // call.
        mDBHelper = new DBHelper(mContext, null);
    }

    /**
     * Insert entity into DB
     *
     * @return if insert has success
     */
    public boolean insert(DownloadInfo info) {
        debug("insert()");

        boolean ret = false;

        if (info != null) {
            try {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();

                // SQLiteDatabase.insert returns the new row id, or -1 on failure without throwing,
                // so failure leaves ret false on both paths. _ID is not in the values, so SQLite
                // assigns it, and info.mState must be non-null because getContentValues calls
                // name() on it.
                final long id = db.insert(TABLE_DOWNLOADS, null, getContentValues(info));
                ret = (id != -1);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * bulk insert
     */
    public int bulkInsert(List<DownloadInfo> infos) {
        debug("bulkInsert()");

        int ret = INVALID_INT;

        if (infos != null && !infos.isEmpty()) {

            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            // All rows go in one transaction, and endTransaction commits only after
            // setTransactionSuccessful, so an SQLException part way through rolls back the rows
            // already inserted by this call.
            db.beginTransaction();
            try {
                for (DownloadInfo info : infos) {
                    db.insert(TABLE_DOWNLOADS, null, getContentValues(info));
                    // ret counts each insert call made, whatever row id db.insert returns; for
                    // three infos and no exception the result is 3.
                    ret++;
                }

                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                // Returning here still runs the finally block, which ends the transaction without
                // success and so rolls it back; the value returned is the count reached before the
                // exception.
                return ret;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }

        return ret;
    }

    /**
     * bulk update DB
     */
    public int bulkUpdate(Collection<DownloadInfo> infos) {
        int ret = 0;

        if (infos == null || infos.isEmpty()) {
            return ret;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        String where = null;
        String[] whereArgs = null;

        // A single ContentValues is reused for every info and cleared at the top of each pass, so
        // no column from one info carries over to the next.
        ContentValues cv = new ContentValues();

        try {
            db.beginTransaction();
            for (DownloadInfo info : infos) {
                where = Columns.URL + " =? ";
                whereArgs = new String[]{info.mUrl};

                cv.clear();
                cv.put(Columns.DOWNLOAD_SIZE, info.mDownloadSize);
                cv.put(Columns.TOTAL_SIZE, info.mTotalSize);
                cv.put(Columns.STATE, info.mState.name());
                // LAST_MODIFIED is set here because this path calls db.update directly, not the
                // private update helper that stamps it for the other update methods.
                cv.put(Columns.LAST_MODIFIED, System.currentTimeMillis());

                db.update(TABLE_DOWNLOADS, cv, where, whereArgs);
                // ret counts infos processed, not rows matched; an info whose URL has no row still
                // adds 1.
                ret++;
            }

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // Any SQLException makes the result 0, and because setTransactionSuccessful was not
            // reached, endTransaction in the finally block rolls back every update of this batch.
            return 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return ret;
    }

    /**
     * Update DOWNLOAD_SIZE, TOTAL_SIZE and STATE of the given download
     */
    public int updateDownloadInfo(DownloadInfo info) {
        // info and info.mState must be non-null. Only the two sizes and the state name are set
        // here, and the private update adds LAST_MODIFIED; the result is the number of rows whose
        // URL matched.
        debug("updateDownloadInfo()");
        String where = Columns.URL + " =? ";
        String[] whereArgs = new String[]{info.mUrl};

        ContentValues dv = new ContentValues();

        dv.put(Columns.DOWNLOAD_SIZE, info.mDownloadSize);
        dv.put(Columns.TOTAL_SIZE, info.mTotalSize);
        dv.put(Columns.STATE, info.mState.name());
        return update(where, whereArgs, dv);
    }

    /**
     * Update download state
     */
    public int updateDownloadState(String downloadUrl, DownloadState state) {
        // The state is stored by its enum name, the same form getDownloadInfo reads back with
        // DownloadState.valueOf.
        debug("updateDownloadState()");
        String where = Columns.URL + " =? ";
        String[] whereArgs = new String[]{downloadUrl};

        ContentValues dv = new ContentValues();
        dv.put(Columns.STATE, state.name());

        return update(where, whereArgs, dv);
    }

    /**
     * Update DB with contentValue given corresponding downloadUrl
     *
     * @return updated rows
     */
    @SuppressWarnings("unused")
    public int update(String downloadUrl, ContentValues contentValue) {
        // The caller's ContentValues is passed on as is, so the private update adds LAST_MODIFIED
        // into that same object.
        debug("update() downloadUrl=" + downloadUrl);
        String where = Columns.URL + " =? ";
        String[] whereArgs = new String[]{downloadUrl};

        return update(where, whereArgs, contentValue);
    }

    /**
     * Update DB with contentValues given where and whereArgs
     *
     * @return int
     */
    private int update(String where, String[] whereArgs, ContentValues contentValue) {
        // A null contentValue or an SQLException yields 0; otherwise the result is the row count
        // reported by SQLiteDatabase.update.
        if (contentValue != null) {
            // Every update through this helper stamps LAST_MODIFIED with the current wall-clock
            // time in milliseconds, writing it into the ContentValues that was passed in.
            contentValue.put(Columns.LAST_MODIFIED, System.currentTimeMillis());

            try {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                return db.update(TABLE_DOWNLOADS, contentValue, where, whereArgs);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Query DB to get all data
     *
     * @return Cursor
     */
    private Cursor queryAll(String orderBy, String limit) {
        // Returns a cursor over every row, or null when opening or querying throws; the caller
        // owns the cursor and must close it, as getListByCursor does.
        debug("queryAll()");

        Cursor cursor = null;

        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();

            // A null column list selects every column, which getDownloadInfo needs because it
            // looks each one up by name.
            cursor = db.query(TABLE_DOWNLOADS, null, null, null, null, null, orderBy, limit);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return cursor;
    }

    /**
     * Query DB to given downloadUrl
     *
     * @return Cursor
     */
    private Cursor queryByUrl(String downloadUrl, String orderBy) {
        debug("queryByUid()");

        // The URL is passed as a bound argument, not spliced into the SQL text, so quotes or other
        // special characters in it match literally.
        String where = Columns.URL + " =? ";
        String[] whereArgs = new String[]{downloadUrl};

        return query(where, whereArgs, orderBy, null);
    }

    /**
     * Query DB to given state
     */
    private Cursor queryByState(int state, String orderBy) {
        debug("queryByState()");

        String where = Columns.STATE + " =? ";
        // state is an ordinal into DownloadState.values(): 0 picks the first constant, and a value
        // outside the range throws ArrayIndexOutOfBoundsException before any query runs.
        String[] whereArgs = new String[]{DownloadState.values()[state].name()};

        return query(where, whereArgs, orderBy, null);
    }

    /**
     * Query un-fininshed download task
     */
    private Cursor queryUnFinished(String orderBy) {
        debug("queryUnFinished()");

        DownloadState state = DownloadState.SUCCESS;

        // Any row whose state name is not SUCCESS is returned, IDLE included; a row whose state is
        // NULL is not, since a != comparison with NULL is not true in SQL.
        String where = Columns.STATE + " !=? ";
        String[] whereArgs = new String[]{state.name()};

        return query(where, whereArgs, orderBy, null);
    }

    /**
     * Query DB given where and whereArgs
     *
     * @return Cursor
     */
    private Cursor query(String where, String[] whereArgs, String orderBy, String limit) {
        // Shared by the URL, state and unfinished lookups; a null where selects all rows, and the
        // result is null when the read throws.
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();

            cursor = db.query(TABLE_DOWNLOADS, null, where, whereArgs, null, null, orderBy, limit);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return cursor;
    }

    /**
     * Get download info by downloadUrl
     *
     * @return DownloadInfo
     */
    public DownloadInfo getByUrl(String downloadUrl) {
        // Returns the first matching row, or null when no row has this URL or the query failed.
        return getByCursor(queryByUrl(downloadUrl, null));
    }

    /**
     * Get download info by state
     */
    public List<DownloadInfo> getByState(int state) {
        // Returns null when the query fails and an empty list when no row has that state; an
        // out-of-range state throws, as in queryByState.
        return getListByCursor(queryByState(state, null));
    }

    /**
     * Get all download info list
     *
     * @return list
     */
    public List<DownloadInfo> getAll() {
        return getListByCursor(queryAll(null, null));
    }

    /**
     * Get all un-fininshed download task
     */
    public List<DownloadInfo> getUnFinished() {
        return getListByCursor(queryUnFinished(null));
    }

    /**
     * get DownloadInfo list from table downloads
     */
    private List<DownloadInfo> getListByCursor(Cursor cursor) {
        // A null cursor means the query failed, so null comes back instead of an empty list;
        // callers must check for both.
        if (cursor == null) {
            return null;
        }

        List<DownloadInfo> ret = new ArrayList<DownloadInfo>();

        try {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                DownloadInfo info = getDownloadInfo(cursor);
                ret.add(info);
                cursor.moveToNext();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed on every path, so it cannot be used again after this call.
            cursor.close();
        }

        return ret;
    }

    /**
     * get DownloadInfo from cursor with one download info
     */
    private DownloadInfo getByCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        DownloadInfo ret = null;

        try {
            // Only the first row is read; if several rows share the URL, the rest are ignored. The
            // cursor is closed in every case.
            if (cursor.moveToFirst()) {
                ret = getDownloadInfo(cursor);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Caution: deletes all download records.
     */
    public int clearDB() {
        debug("clearDB()");

        // A null where clause makes SQLiteDatabase.delete remove every row, and the count removed
        // is returned.
        final String whereClause = null;
        final String[] whereArgs = null;

        return delete(whereClause, whereArgs);
    }

    /**
     * Delete record using state
     */
    public boolean deleteByState(int state) {
        debug("deleteByState()");

        String where = Columns.STATE + " =? ";
        // state is a DownloadState ordinal, as in queryByState; rows are matched on the constant's
        // name.
        String[] whereArgs = new String[]{DownloadState.values()[state].name()};

        // true when at least one row was removed; false also covers an SQLException, which delete
        // catches and reports as 0.
        return (delete(where, whereArgs) > 0);
    }

    /**
     * Delete record given downloadUrl
     *
     * @return true or false
     */
    public boolean deleteByUrl(String downloadUrl) {
        debug("deleteByUrl()");

        String where = Columns.URL + " =? ";
        String[] whereArgs = new String[]{downloadUrl};

        // Removes every row with this URL; true means at least one went, false means none matched
        // or the delete failed.
        return (delete(where, whereArgs) > 0);
    }

    /**
     * Delete record given where and whereArgs
     *
     * @return number of rows affected
     */
    private int delete(String where, String[] whereArgs) {
        int ret = 0;

        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            // With a null where this removes all rows; on SQLException ret stays 0.
            ret = db.delete(TABLE_DOWNLOADS, where, whereArgs);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    private static Uri parseContentUri(Cursor cursor) {
        String contentUriString = getString(cursor, Columns.CONTENT_URI);
        // A NULL column gives a null Uri; stored text is handed to Uri.parse unchanged, matching
        // the toString written by getContentValues.
        final Uri contentUri = (contentUriString == null) ? null : Uri
                .parse(contentUriString);

        return contentUri;
    }

    private static DownloadState parseDownloadState(Cursor cursor) {
        String state = getString(cursor, Columns.STATE);

        DownloadState downloadState = null;
        if (state != null) {
            // DownloadState.valueOf throws IllegalArgumentException for a name that is not a
            // constant and never returns null, so the IDLE fallback below only covers a NULL
            // column.
            downloadState = DownloadState.valueOf(state);
        }

        if (downloadState == null) {
            downloadState = DownloadState.IDLE;
        }

        return downloadState;
    }

    /**
     * get DownloadInfo from a cursor object
     */
    private static DownloadInfo getDownloadInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        DownloadInfo downloadInfo = new DownloadInfo();

        // Each value is looked up by column name on the current row, so the cursor must hold all
        // these columns; the queries here pass a null projection, which selects them all.
        downloadInfo.mId = getLong(cursor, Columns._ID);
        downloadInfo.mUid = getString(cursor, Columns.UID);
        downloadInfo.mHash = getString(cursor, Columns.HASH);
        downloadInfo.mContentUri = parseContentUri(cursor);
        downloadInfo.mUrl = getString(cursor, Columns.URL);
        downloadInfo.mPath = getString(cursor, Columns.PATH);
        downloadInfo.mState = parseDownloadState(cursor);
        downloadInfo.mType = getInt(cursor, Columns.TYPE);
        downloadInfo.mQuality = getInt(cursor, Columns.QUALITY);
        downloadInfo.mPackage = getString(cursor, Columns.PACKAGE);
        downloadInfo.mMimeType = getString(cursor, Columns.MIME_TYPE);
        downloadInfo.mTotalSize = getLong(cursor, Columns.TOTAL_SIZE);
        downloadInfo.mDownloadSize = getLong(cursor, Columns.DOWNLOAD_SIZE);
        downloadInfo.mDescription = getString(cursor, Columns.DESCRIPTION);
        downloadInfo.mNotificationType = getInt(cursor, Columns.NOTIFICATION_TYPE);
        downloadInfo.mBeginTime = getLong(cursor, Columns.BEGIN_TIME);
        downloadInfo.mLastMofified = getLong(cursor, Columns.LAST_MODIFIED);
        downloadInfo.mEndTime = getLong(cursor, Columns.END_TIME);
        // Booleans are read as integers, with 0 meaning false and any other value true.
        downloadInfo.mOverrideExists = getBoolean(cursor, Columns.OVERRIDE_EXISTS);
        downloadInfo.mNotifyProgress = getBoolean(cursor, Columns.NOTIFY_PROGRESS);
        downloadInfo.mData = getString(cursor, Columns.DATA);

        return downloadInfo;
    }

    private static ContentValues getContentValues(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }

        ContentValues values = new ContentValues();

        // _ID is left out so SQLite assigns it, and mState must be non-null or name() throws. The
        // two booleans are put as Boolean values, which getBoolean reads back as integers.
        values.put(Columns.UID, downloadInfo.mUid);
        values.put(Columns.HASH, downloadInfo.mHash);
        // A null Uri is stored as NULL, which parseContentUri turns back into null.
        values.put(Columns.CONTENT_URI, downloadInfo.mContentUri != null ? downloadInfo.mContentUri.toString() : null);
        values.put(Columns.URL, downloadInfo.mUrl);
        values.put(Columns.PATH, downloadInfo.mPath);
        values.put(Columns.STATE, downloadInfo.mState.name());
        values.put(Columns.TYPE, downloadInfo.mType);
        values.put(Columns.QUALITY, downloadInfo.mQuality);
        values.put(Columns.PACKAGE, downloadInfo.mPackage);
        values.put(Columns.MIME_TYPE, downloadInfo.mMimeType);
        values.put(Columns.TOTAL_SIZE, downloadInfo.mTotalSize);
        values.put(Columns.DOWNLOAD_SIZE, downloadInfo.mDownloadSize);
        values.put(Columns.DESCRIPTION, downloadInfo.mDescription);
        values.put(Columns.NOTIFICATION_TYPE, downloadInfo.mNotificationType);
        values.put(Columns.BEGIN_TIME, downloadInfo.mBeginTime);
        values.put(Columns.LAST_MODIFIED, downloadInfo.mLastMofified);
        values.put(Columns.END_TIME, downloadInfo.mEndTime);
        values.put(Columns.OVERRIDE_EXISTS, downloadInfo.mOverrideExists);
        values.put(Columns.NOTIFY_PROGRESS, downloadInfo.mNotifyProgress);
        values.put(Columns.DATA, downloadInfo.mData);

        return values;
    }

    /**
     * get value with column name
     *
     * @param cursor instance of Cursor
     * @param column column name
     */
    private static final String getString(Cursor cursor,
                                          String column) {
        String ret = null;
        if (cursor != null) {
            // The column index is resolved by name on every call; a null cursor gives null without
            // any lookup.
            int columnIndex = cursor.getColumnIndex(column);
            ret = cursor.getString(columnIndex);
        }

        return ret;
    }

    /**
     * get value with column name
     *
     * @param cursor instance of Cursor
     * @param column column name
     */
    private static final boolean getBoolean(Cursor cursor, String column) {
        boolean ret = false;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            int value = cursor.getInt(columnIndex);
            ret = intToBoolean(value);
        }

        return ret;
    }

    /**
     * get value with column name
     *
     * @param cursor instance of Cursor
     * @param column column name
     */
    private static final int getInt(Cursor cursor, String column) {
        int ret = 0;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            ret = cursor.getInt(columnIndex);
        }

        return ret;
    }

    /**
     * get value with column name
     *
     * @param cursor instance of Cursor
     * @param column column name
     */
    private static final long getLong(Cursor cursor, String column) {
        long ret = 0;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            ret = cursor.getLong(columnIndex);
        }

        return ret;
    }

    /**
     * 0 maps to false; every other value, such as 1 or -1, maps to true.
     */
    private static final boolean intToBoolean(int i) {
        return (i) == 0 ? false : true;
    }

    private static final int booleanToInt(boolean b) {
        // For the values intToBoolean accepts this is the inverse direction: true gives 1 and
        // false gives 0.
        return (b) ? 1 : 0;
    }

    private static final int parseInt(String s) {
        int ret = 0;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text,
            // and each such case returns 0; "42" gives 42 and "12x" gives 0.
            ret = Integer.valueOf(s);
        } catch (NumberFormatException ex) {

        }

        return ret;
    }

    private static final long parseLong(String s) {
        long ret = 0;
        try {
            // Same rule for long: "9000000000" gives 9000000000, while null, empty or "9x" give 0.
            ret = Long.valueOf(s);
        } catch (NumberFormatException ex) {

        }

        return ret;
    }

    /**
     * Column names for the downloads table; _ID comes from BaseColumns as "_id". Renaming a
     * constant changes both the CREATE TABLE text and every read and write, but not a table
     * already on disk.
     */
    public static class Columns implements BaseColumns {

        /** the unique id used to identify download source */
        public static final String UID = "uid";

        /** the content hash */
        public static final String HASH = "hash";

        /** the content uri */
        public static final String CONTENT_URI = "uri";

        /** the download task url */
        public static final String URL = "download_url";

        /** the destination file name,not the path */
        public static final String PATH = "file_name";

        /** the download state */
        public static final String STATE = "state";

        /** optional download type */
        public static final String TYPE = "type";

        /** optional audio quality */
        public static final String QUALITY = "quality";

        /** associated package name */
        public static final String PACKAGE = "package";

        /** MIME */
        public static final String MIME_TYPE = "mimetype";

        /** total size */
        public static final String TOTAL_SIZE = "total_size";

        /** current download size */
        public static final String DOWNLOAD_SIZE = "download_size";

        /** destination path */
        public static final String FILE_PATH = "file_path";

        /** download description or some other info */
        public static final String DESCRIPTION = "description";

        /** notification type */
        public static final String NOTIFICATION_TYPE = "notification";

        /** begin time */
        public static final String BEGIN_TIME = "created_at";

        /** last modified time */
        public static final String LAST_MODIFIED = "modified_at";

        /** finish time */
        public static final String END_TIME = "finished_at";

        /** true, override existed file */
        public static final String OVERRIDE_EXISTS = "override_exists";

        /** true, notify progress, vice versa */
        public static final String NOTIFY_PROGRESS = "notify_progress";

        /** extra data */
        public static final String DATA = "data";

    }

    /**
     * DB Helper to manager download records
     */
    static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
            // Passes DB_NAME and VERSION to SQLiteOpenHelper: opening a file with no schema runs
            // onCreate, and a stored version below VERSION runs onUpgrade.
            super(context, DB_NAME, factory, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            debug("DBHelper.onCreate()");
            // SQLiteOpenHelper calls onCreate inside its own transaction on the first open of a
            // new file, so the table exists before any query runs.
            createDownloadsTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            debug("DBHelper.onUpgrade()");

        }

        /**
         * create downloads table
         */
        static void createDownloadsTable(SQLiteDatabase db) {
            debug("createDownloadsTable()");

            try {
                // Any existing downloads table is dropped first, so calling this discards all
                // stored records before the new table is created.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);

                // _id is an INTEGER PRIMARY KEY AUTOINCREMENT column, so SQLite does not hand out
                // the id of a deleted row again.
                db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " ( " +

                                Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                                /*
                                 * the unique id of the download source
								 */
                                Columns.UID + " INTEGER, " +

                                /*
                                 * the content hash
                                 */
                                Columns.HASH + " TEXT, " +

								/*
                                 * the content uri
								 */
                                Columns.CONTENT_URI + " TEXT" + ", " +

								/*
								 * download url
								 */
                                Columns.URL + " TEXT, " +

                                /*
                                 * download file name
								 */
                                Columns.PATH + " TEXT, " +

								/*
                                 * optional download file path
								 */
                                Columns.FILE_PATH + " TEXT, " +

								/*
                                 * optional download state
								 */
                                Columns.STATE + " INTEGER, " +

								/*
                                 * optional download type
								 */
                                Columns.TYPE + " INTEGER, " +

								/*
                                 * optional audio quality
								 */
                                Columns.QUALITY + " INTEGER, " +

                                /*
                                 * associate package name
								 */
                                Columns.PACKAGE + " TEXT , " +

								/*
								 * MIME type
								 */
                                Columns.MIME_TYPE + " TEXT, " +

								/*
								 * download total size
								 */
                                Columns.TOTAL_SIZE + " INTEGER, " +

								/*
								 * Current downloaded size
								 */
                                Columns.DOWNLOAD_SIZE + " INTEGER, " +

								/*
								 * download desc
								 */
                                Columns.DESCRIPTION + " TEXT, " +

								/*
                                 * notification state
								 */
                                Columns.NOTIFICATION_TYPE + " INTEGER, " +

								/*
                                 * create time
								 */
                                Columns.BEGIN_TIME + " INTEGER, " +

								/*
								 * the time modified
								 */
                                Columns.LAST_MODIFIED + " INTEGER, " +

								/*
								 * finished time
								 */
                                Columns.END_TIME + " INTEGER, " +

                                /*
								 * true override existed file,vice versa
								 */
                                Columns.OVERRIDE_EXISTS + " INTEGER, " +

                                /*
                                 * true notify progress,vice versa
								 */
                                Columns.NOTIFY_PROGRESS + " INTEGER, " +

                                /*
                                 * extra data for attach to task
								 */
                                Columns.DATA + " TEXT " +

                                ");" +

                                " )");
            } catch (SQLException ex) {
                ex.printStackTrace();
                error("can't create table " + TABLE_DOWNLOADS + " in DownloadDB ,error: " + ex);
                // The exception is logged and then thrown again, so opening the database fails
                // rather than going on without a table.
                throw ex;
            }
        }

    }

}
