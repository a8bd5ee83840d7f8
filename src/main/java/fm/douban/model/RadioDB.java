/*
 * Wraps a SQLite database of saved login emails, the channel list, tokens and download bookkeeping
 * tables, opened lazily through an inner SQLiteOpenHelper. Callers get a readable or writable
 * handle from getDB. On first open the helper creates every table, and when the stored version is
 * lower than DATABASE_VERSION it migrates step by step. Both creation and each upgrade refill the
 * channel table with a fixed set of rows. getEmails and saveEmail are the only queries in this
 * class; the public table-name constants serve code that queries the other tables directly.
 */
package fm.douban.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.radio.util.DBLog;

/**
 * Provide Database.
 * 
 */
public class RadioDB {

	private static final String TAG = "RadioDB";
	private static final String DATABASE_NAME = "radio.db";
	/**
	 * The helper passes this version on; raising it makes the next open call onUpgrade with the
	 * stored version as oldVersion, so each new schema step needs its own oldVersion threshold
	 * there.
	 */
	private static int DATABASE_VERSION = 12;
	
	/**
	 * Private, unlike the other table names; only getEmails and saveEmail read or write it.
	 */
	private static final String  TABLE_EMAIL = "email_history";
	
	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_TOKEN = "token";
	public static final String TABLE_ACCESS_TOKEN = "access_token";
	public static final String TABLE_TMP = "thread_temp";
	public static final String TABLE_FINISH = "finished_task";
	public static final String TABLE_TASK = "download_task";
	public static final String TABLE_OFFLINE_MOVE = "offline_movement";
	
	/**
	 * Read by onUpgrade, which builds FMSharedPreferences from it.
	 */
	private Context context;
	
	private DatabaseHelper helper;
	
	public RadioDB(Context context) {
		// SQLiteOpenHelper does not open the database in its constructor, only on the first getDB
		// call; by then context has been assigned, so onUpgrade can use it.
		helper = new DatabaseHelper(context);
		this.context = context;
	}
	
	public Context getContext() {
	    return context;
	}
	
	/**
	 * Defaults to a readable handle; anything that writes must call getDB(false).
	 */
	public SQLiteDatabase getDB() {
		return getDB(true);
	}
	
	/**
	 * The argument means read-only, so true selects the readable handle; the first call on either
	 * path opens the file and runs onCreate or onUpgrade if needed.
	 */
	public SQLiteDatabase getDB(boolean readonly) {
	    return readonly ? helper.getReadableDatabase() : helper.getWritableDatabase();
	}
		
	/**
	 * Any exception from closing is printed and swallowed; a later getDB call reopens through the
	 * same helper.
	 */
	public void close() {
		try {
			helper.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns saved emails newest first by descending ROWID; returns null, not an empty array,
	 * when the table has no rows or the query throws.
	 */
	public String[] getEmails() {
		SQLiteDatabase d = getDB();
        Cursor cursor = null;
        String[] emails = null;
		try {
            // Because saveEmail uses REPLACE, saving an existing email deletes its row and inserts
            // a new one with a higher ROWID, which moves it to the front of this list.
            cursor = d.rawQuery("select email from " + TABLE_EMAIL + " order by ROWID desc", null);
            int cnt = cursor.getCount();
            if (cnt > 0) {
                emails = new String[cnt];
                cursor.moveToFirst();
                for(int i = 0; i < cnt; i ++) {
                	emails[i] = cursor.getString(0);
                	cursor.moveToNext();
                }
            }
            return emails;
		}
		catch (SQLiteException e) {
			e.printStackTrace();
		}
        finally {
            // Closes the cursor on every path, including the return inside the try block.
            if(cursor != null) {
                cursor.close();
            }
        }
		return emails;
	}

	/**
	 * email is the primary key, so REPLACE keeps one row per address instead of failing on a
	 * duplicate; errors are printed and swallowed, so callers get no signal of failure.
	 */
	public void saveEmail(String user) {
		SQLiteDatabase d = getDB(false);
		try {
			d.execSQL("REPLACE INTO " + TABLE_EMAIL + " values(?)", new Object[]{user});
		}
		catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
		
	/**
     * This creates/opens the database.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database file exists. Order matters: the channel table must exist
         * before initChannels fills it, and download_task must exist before changeTaskTable adds
         * ssid to it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	DBLog.d(TAG, "RadioDB onCreate");
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL);
        	db.execSQL("CREATE TABLE " + TABLE_EMAIL +
        		"( email TEXT PRIMARY KEY);");
        	newTable(db);
        	initChannels(db);
        	newTable2(db);
        	newTable3(db);
        	changeTaskTable(db);        	
        }
        
        /**
         * Drops and recreates the token and channel tables, so any rows in them are lost; it runs
         * both on create and on upgrade from versions below 4.
         */
        private void newTable(SQLiteDatabase db) {
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN);
        	db.execSQL("CREATE TABLE " + TABLE_TOKEN +
        		"(user_id INTEGER PRIMARY KEY, " + 
        			"name TEXT, " + 
        			"token TEXT, " + 
        			"expire TEXT);");
    		
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
        	db.execSQL("CREATE TABLE " + TABLE_CHANNEL +
            		"( id INTEGER PRIMARY KEY, " + 
    		    		"seq_id INTEGER, " + 
    		    		"name TEXT, " + 
    		    		"name_en TEXT, " + 
    		    		"abbr_en TEXT);");
        }
        
        /**
         * Recreates the four download-related tables empty, discarding existing rows;
         * finished_task holds start_pos/end_pos byte ranges with a played flag, which SongStore
         * reads.
         */
        private void newTable2(SQLiteDatabase db) {
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TMP);
        	db.execSQL("CREATE TABLE " + TABLE_TMP 
        			 + "(song_id varchar(15) primary key," 
        			 + "url varchar(256)," 
        			 + "file_length INTEGER," 
        			 + "is_finish char(1));");
        	
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISH);
        	// id autoincrements and song_id is not unique, so the same song_id may appear in
        	// several rows.
        	db.execSQL("CREATE TABLE " + TABLE_FINISH 
        			 + "(id INTEGER primary key AUTOINCREMENT,"
        			 + "song_id varchar(15)," 
        			 + "start_pos INTEGER,"
        			 + "end_pos INTEGER,"
        			 + "played INTEGER DEFAULT 0,"
    				 + "rtime datetime NOT NULL);");
        	
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK);
        	// Created without the ssid column; changeTaskTable must run after this so the schema
        	// matches a fresh install.
        	db.execSQL("CREATE TABLE " + TABLE_TASK 
        			 + "(song_id varchar(15) primary key," 
        			 + "aid varchar(10)," 
        			 + "picture varchar(256)," 
        			 + "albumtitle varchar(20)," 
        			 + "company varchar(100)," 
        			 + "rating_avg varchar(10),"     			 
        			 + "public_time varchar(20)," 
        			 + "album varchar(20)," 
        			 + "artist varchar(20)," 
        			 + "title varchar(20)," 
        			 + "subtype varchar(10)," 
        			 + "length INTEGER," 
        			 + "url varchar(256)," 
        			 + "like char(1)," 
        			 + "is_finish char(1));");
        	
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_MOVE);
        	db.execSQL("CREATE TABLE " + TABLE_OFFLINE_MOVE 
        			 + "(song_id varchar(15) primary key," 
        			 + " type char(2)," 
        			 + " rtime datetime NOT NULL)");
        }
        
        private void newTable3(SQLiteDatabase db) {
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCESS_TOKEN);
        	// Keyed by the type string, so there is at most one row per type.
        	db.execSQL("CREATE TABLE " + TABLE_ACCESS_TOKEN +
        		"(type TEXT PRIMARY KEY, " + 
        			  "name TEXT, " + 
        			  "token TEXT, " + 
        			  "expire TEXT," +
        			  "secret TEXT," +
        			  "user_info TEXT);");
        }
        
        /**
         * ADD COLUMN throws SQLiteException if ssid already exists, so this is reached only where
         * download_task has just been recreated or predates version 11.
         */
        private void changeTaskTable(SQLiteDatabase db) {
        	db.execSQL("ALTER TABLE " + TABLE_TASK
        			+ " ADD COLUMN ssid varchar(20);");
        }
        
        /**
         * Every row uses REPLACE keyed by id, so rerunning this on each upgrade overwrites the
         * fixed channel rows instead of duplicating them; rows with other ids are left as they
         * are.
         */
        private void initChannels(SQLiteDatabase db) {
        	db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(-3,-1,'红心','Favorite','Fav')");
        	
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(0,0,'私人','Personal Radio','My')");
	    	 
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(1,2,'华语','Chinese','CH')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(2,1,'欧美','Euro-American','EN')");
	    	    
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(3,18,'七零','70','70')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(4,19,'八零','80','80')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(5,20,'九零','90','90')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(6,3,'粤语','Cantonese','HK')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(7,13,'摇滚','Rock','Rock')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(8,14,'民谣','Folk','Folk')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(9,16,'轻音乐','Easy Listening','Easy')");
	    	    
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(10,15,'电影原声','Original','Ori')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(13,9,'爵士','Jazz','Jazz')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(14,10,'电子','Electronic','Elec')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(15,12,'说唱','Rap','Rap')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(16,11,'R&B','R&B','R&B')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(17,7,'日语','Japanese','JPA')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(18,8,'韩语','Korea','KRA')");
	    	    
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(20,17,'女声','Female','FEM')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(22,6,'法语','French','FR')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(26,5,'音乐人','Artist','Ar')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(27,4,'古典','Classic','Cla')");
	    	    db.execSQL("REPLACE INTO " + TABLE_CHANNEL +
	    				 "(id,seq_id,name,name_en,abbr_en) " +
	    				"VALUES(28,21,'动漫','Anime','Ani')");
        }

        /**
         * Steps are cumulative. A database at version 3 runs newTable, newTable2, newTable3 and
         * changeTaskTable in that order, while one at version 11 only reloads channels. The email
         * table is never touched here, so saved addresses survive every upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	DBLog.d(TAG, "RadioDB onUpgrade");
        	// Resets the channel_last_check preference to 0 on every upgrade, whatever oldVersion
        	// is.
        	new FMSharedPreferences(context).putInt("channel_last_check", 0);
        	if (oldVersion < 4) {
        		newTable(db);
        	}
        	if (oldVersion < 8) {
            	// Any oldVersion below 8 is also below 11, so changeTaskTable still runs
            	// afterwards and adds ssid to the recreated table.
            	newTable2(db);
        	}
        	if (oldVersion < 10) {
            	newTable3(db);
        	}
        	if (oldVersion < 11) {
            	changeTaskTable(db);
        	}
        	// Unconditional, so the channel rows are rewritten on every version bump.
        	initChannels(db);
        }
    }
}
