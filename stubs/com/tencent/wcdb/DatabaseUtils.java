// Stand-in for WCDB's com.tencent.wcdb.DatabaseUtils: hands on to Android's DatabaseUtils over the
// Android SQLite database that the stand-in SQLiteDatabase wraps.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** Column positions of a table, as Android's InsertHelper reports them for binding statements. */
    @SuppressWarnings("deprecation")
    public static class InsertHelper {
        private final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            helper = new android.database.DatabaseUtils.InsertHelper(db.getAndroidDatabase(), tableName);
        }

        public int getColumnIndex(String key) {
            return helper.getColumnIndex(key);
        }

        public void close() {
            helper.close();
        }
    }
}
