// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (WCDB is native and does not load under the
// JVM host): each call hands on to Android's SQLite database, cursors come back as com.tencent.wcdb.Cursor.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;
    private boolean asyncCheckpointEnabled;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new WcdbCursor(cursor);
    }

    /**
     * WCDB brings its own full-text tokenizer "mmicu" (ICU word breaks); Android's SQLite has
     * "unicode61", which splits the same words, so tables made for mmicu use that one.
     */
    private static String tokenizer(String sql) {
        return sql.replace("tokenize=mmicu", "tokenize=unicode61");
    }

    public void execSQL(String sql) {
        db.execSQL(tokenizer(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(tokenizer(sql), bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    /**
     * WCDB runs write-ahead-log checkpoints on a background thread when this is on. Android's SQLite
     * checkpoints by itself; the flag is kept so isAsyncCheckpointEnabled reports what was asked.
     */
    public void setAsyncCheckpointEnabled(boolean enabled) {
        asyncCheckpointEnabled = enabled;
    }

    public boolean isAsyncCheckpointEnabled() {
        return asyncCheckpointEnabled;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    private static final class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
