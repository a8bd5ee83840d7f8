package com.michael.cdbc.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database the browser (CDBCActivity) shows, and which fields of each table it shows (the config map:
 * table name to field names; the browser edits it). init opens the app's database by name, read-only.
 */
public class CDBC {
    private static final CDBC INSTANCE = new CDBC();

    private SQLiteDatabase database;
    private Map<String, String[]> configMap = new HashMap<>();

    private CDBC() {
    }

    public static CDBC getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String databaseName, Map<String, String[]> config) {
        if (database != null) {
            database.close();
        }
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        configMap = config != null ? new HashMap<>(config) : new HashMap<String, String[]>();
    }

    public synchronized Map<String, String[]> getConfigMap() {
        return configMap;
    }

    /** The tables of the database, by name; SQLite's and Android's own ones left out. */
    public synchronized List<String> getTableName() {
        List<String> names = new ArrayList<>();
        if (database == null) {
            return names;
        }
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?"
                + " AND name != ? ORDER BY name", new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** The columns of a table, in their order. */
    public synchronized List<String> getFieldsByTableName(String tableName) {
        List<String> fields = new ArrayList<>();
        if (database == null || !getTableName().contains(tableName)) {
            return fields;
        }
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                fields.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return fields;
    }

    /** Every row of a table, each as column name to value (text), in column order. */
    public synchronized List<Map<String, String>> getDataByTableName(String tableName) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (database == null || !getTableName().contains(tableName)) {
            return rows;
        }
        Cursor cursor = database.rawQuery("SELECT * FROM " + quote(tableName), null);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "[blob]" : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** A table name from sqlite_master as an SQL identifier. */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
