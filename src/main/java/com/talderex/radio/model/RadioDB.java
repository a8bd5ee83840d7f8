/*
 * Owns the SQLite database "radio.db" through a private SQLiteOpenHelper subclass at schema
 * version 14. On a fresh install it builds every table, and on upgrade it runs steps gated by the
 * old version. Callers get connections through getDB, read the single legacy token row and the
 * email history, and save emails. The OfflineDB built in the constructor receives the same helper,
 * and its tables are created inside this database.
 */
package com.talderex.radio.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.radio.offline.OfflineDB;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.DBUtils;

import priberix.log.NLog;

public class RadioDB {

	private DatabaseHelper helper;
	private static final String DATABASE_NAME = "radio.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, with their stored
	 * version as oldVersion.
	 */
	private static int DATABASE_VERSION = 14;

	private static final String TABLE_EMAIL = "email_history";
	public static final String TABLE_TOKEN = "token";
	public static final String TABLE_ACCESS_TOKEN = "access_token";
	public static final String TABLE_TASK = "download_task";
	private static final String TAG = "RadioDB";
	public static final String TABLE_TMP = "thread_temp";
	public static final String TABLE_FINISH = "finished_task";
	private Context context;
	public static final String TABLE_OFFLINE_MOVE = "offline_movement";

	public RadioDB(Context context) {
		helper = new DatabaseHelper(context);
		this.context = context;
		// Built after helper because it takes the helper as an argument.
		mOfflineDB = new OfflineDB(context, helper);
	}

	public Context getContext() {
		return context;
	}

	public SQLiteDatabase getDB() {
		return getDB(true);
	}

	/**
	 * true returns the readable connection and false the writable one; the no-argument getDB
	 * passes true, so writers such as saveEmail must pass false.
	 */
	public SQLiteDatabase getDB(boolean isReadonly) {
		if (isReadonly) {
			return helper.getReadableDatabase();
		} else {
			return helper.getWritableDatabase();
		}
	}

	public void close() {
		try {
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			NLog.d(TAG, "RadioDB onCreate");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL);
			db.execSQL("CREATE TABLE "
					+ TABLE_EMAIL
					+ "( email TEXT PRIMARY KEY);");
			newTable(db);
			newTable2(db);
			newTable3(db);
			// Must follow newTable2, because it alters download_task, which newTable2 creates; on
			// a fresh install this adds the ssid column.
			changeTaskTable(db);
			createOfflineDB(db);
		}

		private void newTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN);
			db.execSQL("CREATE TABLE "
					+ TABLE_TOKEN
					+ "(user_id INTEGER PRIMARY KEY, name TEXT, token TEXT, expire TEXT);");
		}

		private void newTable2(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TMP);
			db.execSQL("CREATE TABLE "
					+ TABLE_TMP
					+ "(song_id varchar(15) primary key,url varchar(256),file_length INTEGER,is_finish char(1));");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISH);
			db.execSQL("CREATE TABLE "
					+ TABLE_FINISH
					+ "(id INTEGER primary key AUTOINCREMENT,song_id varchar(15),start_pos INTEGER,end_pos INTEGER,played INTEGER DEFAULT 0,rtime datetime NOT NULL);");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK);
			db.execSQL("CREATE TABLE "
					+ TABLE_TASK
					+ "(song_id varchar(15) primary key,aid varchar(10),picture varchar(256),albumtitle varchar(20),company varchar(100),rating_avg varchar(10),public_time varchar(20),album varchar(20),artist varchar(20),title varchar(20),subtype varchar(10),length INTEGER,url varchar(256),like char(1),is_finish char(1));");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_MOVE);
			db.execSQL("CREATE TABLE "
					+ TABLE_OFFLINE_MOVE
					+ "(song_id varchar(15) primary key, type char(2), rtime datetime NOT NULL)");
		}

		private void newTable3(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCESS_TOKEN);
			db.execSQL("CREATE TABLE "
					+ TABLE_ACCESS_TOKEN
					+ "(type TEXT PRIMARY KEY, name TEXT, token TEXT, expire TEXT,secret TEXT,user_info TEXT);");
		}

		/**
		 * SQLite rejects ADD COLUMN for a column that already exists, so this may run only once
		 * for each download_task table.
		 */
		private void changeTaskTable(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE " + TABLE_TASK
					+ " ADD COLUMN ssid varchar(20);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			NLog.d(TAG, "RadioDB onUpgrade");

			FMSharedPreferences preferences = new FMSharedPreferences(context);
			// Resets this preference on every upgrade, whatever the versions.
			preferences.putInt("channel_last_check", 0);

			if (oldVersion < 4) {
				newTable(db);
			}

			if (oldVersion < 8) {
				newTable2(db);
			}

			if (oldVersion < 10) {
				newTable3(db);
			}

			if (oldVersion < 11) {
				changeTaskTable(db);
			}

			if (oldVersion < 13) {
				createOfflineDB(db);
			}

			// Equality, not a threshold: only databases at exactly version 13 clear these offline
			// tables, and any exception is swallowed so the upgrade still completes.
			if (oldVersion == 13) {
				try {
					db.delete("offline_songs", null, null);
					db.delete("offline_ids", null, null);
					OfflineManager.getInstance().clearWrongCacheData();
				} catch (Exception e) {
				}
			}
		}
	}

	public OldToken getOldToken() {
		SQLiteDatabase db = getDB();
		Cursor cursor = null;
		OldToken token = null;
		try {
			// Only the first row is read.
			cursor = db.rawQuery("select * from " + TABLE_TOKEN, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					token = new OldToken();
					token.userId = DBUtils.getString(cursor, "user_id");
					token.name = DBUtils.getString(cursor, "name");
					token.token = DBUtils.getString(cursor, "token");
					token.expire = DBUtils.getString(cursor, "expire");
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Null when the table is empty or the query throws.
		return token;
	}

	public String[] getEmails() {
		SQLiteDatabase db = getDB();
		Cursor cur = null;
		String[] rv = null;

		try {
			// Newest first, by insertion order.
			cur = db.rawQuery("select email from " + TABLE_EMAIL
					+ " order by ROWID desc", null);
			int count = cur.getCount();
			if (count > 0) {
				rv = new String[count];

				cur.moveToFirst();
				for (int i = 0; i < count; i++) {
					rv[i] = cur.getString(0);
					cur.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Null rather than an empty array when there are no emails or the query fails.
		return rv;
	}

	public void saveEmail(String email) {
		SQLiteDatabase db = getDB(false);
		try {

			Object[] args = { email };
			// email is the primary key, so a repeated address replaces its row and gets a new
			// ROWID, which moves it to the front of getEmails.
			db.execSQL("REPLACE INTO " + TABLE_EMAIL + " values(?)", args);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the db handed to onCreate or onUpgrade rather than calling getDB, because the
	 * helper is still opening the database at that point.
	 */
	private void createOfflineDB(SQLiteDatabase db) {
		OfflineDB.createOfflineChannelsTable(db);
		OfflineDB.createOfflineSongsTable(db);
		OfflineDB.createOfflineIdsTable(db);
		OfflineDB.createOfflineRecordsTable(db);
	}

	private OfflineDB mOfflineDB;

	public OfflineDB getOfflineDB() {
		return mOfflineDB;
	}
}
