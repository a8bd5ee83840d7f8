/*
 * Persists an offline song cache in four SQLite tables reached through a supplied
 * SQLiteOpenHelper: songs keyed by song_id, channel-to-song links, channels, and play records.
 * Writes ask the helper for a writable database and reads for a readable one on every call. Many
 * public methods funnel into the private query, update and delete helpers, which catch exceptions,
 * print them and return 0, false or null. So a failure usually shows up as a zero count, false or
 * null rather than as an exception. The static create methods drop and rebuild each table, and the
 * channels table is seeded with one row; the methods that walk a Cursor close it before returning.
 */
package com.talderex.radio.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.talderex.fm.model.Channels;
import com.talderex.radio.model.OfflineRecord;
import com.talderex.radio.model.SongInfo;
import com.talderex.radio.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

import priberix.log.NLog;

/**
 * Holds no database handle of its own; each operation asks mHelper for one, so opening and reusing
 * the connection is left to the helper.
 */
public class OfflineDB {
    static final String TAG = OfflineDB.class.getSimpleName();

    public static final String TABLE_SONGS = "offline_songs";
    public static final String TABLE_IDS = "offline_ids";
    static final String TABLE_CHANNELS = "offline_channels";
    static final String TABLE_RECORDS = "offline_records";

    /**
     * Ready-made ORDER BY fragments for getAllSongs, getAllChannelIds and getSongsByChannel; the
     * surrounding spaces keep them separated when appended to raw SQL. In the getSongsByChannel
     * join the bare names stay unambiguous because weight exists only in offline_songs and
     * channel_id only in offline_ids.
     */
    public static final String ORDER_BY_CHANNEL_ID = " channel_id ";
    public static final String ORDER_BY_WEIGHT = " weight ";
    public static final String ORDER_BY_WEIGHT_DESC = " weight DESC ";
    public static final String ORDER_BY_LEVEL = " level ";

    /**
     * Zero written by resetAllSongWeights into each counter column.
     */
    public static final int ZERO_INT = 0;
    public static final long ZERO_LONG = 0;
    
    private Context mContext;
    private SQLiteOpenHelper mHelper;

    /**
     * Only stores the references; no database is opened until the first operation asks the helper.
     */
    public OfflineDB(Context context, SQLiteOpenHelper helper) {
        debug("OfflineDB()");
        mContext = context;
        mHelper = helper;
    }
    
    /**
     * Writes the channel link and the song row in one transaction, so if either insertOrThrow
     * throws, endTransaction rolls both back and false is returned. A pair or song_id already
     * present hits the table's ON CONFLICT IGNORE clause instead of throwing, so the transaction
     * still commits. Returns true only when both insert ids are positive.
     */
    public boolean saveSong(String channelId, SongInfo song) {
        boolean result = false;

        if (channelId == null || song == null)
            return result;

        debug("saveSong() info=" + song.getInfo() + " channel=" + channelId);

        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            String table = TABLE_IDS;
            ContentValues values = new ContentValues();
            values.put(OfflineDB.Columns.CHANNEL_ID, channelId);
            values.put(OfflineDB.Columns.SONG_ID, song.getSongId());

            long idInsert = db.insertOrThrow(table, null, values);

            values = song.getContentValues();

            long songInsert = db.insertOrThrow(TABLE_SONGS, null, values);

            debug("saveSong() idInsert=" + idInsert + " songInsert=" + songInsert);
            result = idInsert > 0 && songInsert > 0 ? true : false;
            // Reached only after both inserts; an exception skips it, so the finally block rolls
            // the transaction back.
            db.setTransactionSuccessful();
        } catch(Exception e) {
            debug("saveSong() exception=" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Inserts one OfflineRecord row built from the three values; any null argument returns false
     * without opening the database. A row whose created_at and song_id pair already exists is
     * ignored by the table's unique constraint.
     */
    public boolean saveRecord(String songId, String type, String channelId) {
        boolean result = false;

        if (songId == null || type == null || channelId == null)
            return result;

        debug("saveRecord() songId=" + songId + " type=" + type);

        String table = TABLE_RECORDS;
        OfflineRecord record = new OfflineRecord(songId, type, channelId);

        try {
            ContentValues values = record.getContentValues();

            SQLiteDatabase db = mHelper.getWritableDatabase();
            // insert, unlike insertOrThrow, reports failure by returning -1, which the check below
            // turns into false.
            long insert = db.insert(table, null, values);

            result = insert > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Song-only insert with no channel link and no transaction. The log line after the try reports
     * the result whether or not the insert threw.
     */
    private boolean saveSong(SongInfo song) {
        boolean result = false;

        if (song == null)
            return result;

        try {
            String table = TABLE_SONGS;
            ContentValues values = song.getContentValues();

            SQLiteDatabase db = mHelper.getWritableDatabase();
            long insert = db.insert(table, null, values);

            result = insert > 0 ? true : false;
        } catch(Exception e) {
            e.printStackTrace();
        }

        debug("saveSong() song=" + song.getInfo() + " result=" + result);

        return result;
    }

    /**
     * Upserts all songs in one transaction using replace, so a song whose song_id already exists
     * overwrites the old row, because the statement's REPLACE overrides the table's IGNORE rule.
     * The count tallies each song handed to replace; null or empty input returns 0 before a
     * database is opened.
     */
    private int saveSongs(List<SongInfo> songs) {
        debug("saveSongs()");
        int count = 0;

        if (songs == null || songs.isEmpty())
            return count;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String table = TABLE_SONGS;

            ContentValues values;
            for (SongInfo song : songs) {
                values = song.getContentValues();
                db.replace(table, null, values);
                count++;
            }
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return count;
    }

    /**
     * Wraps one id in a list so the single and batch paths share saveIds; a null argument returns
     * 0.
     */
    private int saveId(String channelId, String songId) {
        int count = 0;

        if (channelId == null || songId == null)
            return count;

        List<String> ids = new ArrayList<String>();
        ids.add(songId);
        count = saveIds(channelId, ids);

        return count;
    }

    /**
     * Links every id to channelId inside one transaction. Pairs already present are dropped by the
     * unique constraint, yet count grows once per element, so the result is the list size rather
     * than the number of new rows. For example ids [a, b, a] returns 3 but adds at most two links.
     */
    private int saveIds(String channelId, List<String> ids) {
        int count = 0;

        if(channelId == null || ids == null || ids.isEmpty())
            return count;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            for (String songId : ids) {
                String table = TABLE_IDS;
                ContentValues values = new ContentValues();

                values.put(OfflineDB.Columns.CHANNEL_ID, channelId);
                values.put(OfflineDB.Columns.SONG_ID, songId);

                db.insert(table, null, values);
                count++;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return count;
    }


    /**
     * Copies the song's play statistics (last played, play, like and skip counts, weight) onto the
     * row with its song_id, leaving every other column as stored. song must be non-null because
     * getSongId runs before any check; returns true when at least one row changed.
     */
    public boolean udpateSongByOperaion(SongInfo song) {
        boolean result = false;

        String whereClause = OfflineDB.Columns.SONG_ID + " =? ";
        String[] whereArgs = {song.getSongId()};

        ContentValues values = new ContentValues();
        values.put(OfflineDB.Columns.LAST_PLAYED, song.getLastPlayed());
        values.put(OfflineDB.Columns.PLAY_COUNT, song.getPlayCount());
        values.put(OfflineDB.Columns.LIKE_COUNT, song.getLikeCount());
        values.put(OfflineDB.Columns.SKIP_COUNT, song.getSkipCount());
        values.put(OfflineDB.Columns.WEIGHT, song.getWeight());

        int count = updateSong(whereClause, whereArgs, values);
        result = count > 0;

        return result;
    }

    /**
     * A null where clause makes SQLite update every row of offline_songs, so all counters become 0
     * and weight 1000. Returns the rows touched, for example 42 for a table of 42 songs.
     */
    public int resetAllSongWeights() {
        ContentValues values = new ContentValues();
        values.put(Columns.PLAY_COUNT, ZERO_INT);
        values.put(Columns.LIKE_COUNT, ZERO_INT);
        values.put(Columns.SKIP_COUNT, ZERO_INT);
        values.put(Columns.BAN_COUNT, ZERO_INT);
        values.put(Columns.WEIGHT, 1000.0F);

        int count = updateSong(null, null, values);
        debug("resetAllSongWeights() count=" + count);

        return count;
    }

    /**
     * Thin wrapper that fixes the table to offline_songs.
     */
    private int updateSong(String whereClause, String[] whereArgs, ContentValues values) {
        debug("updateSong()");

        int count = update(TABLE_SONGS, whereClause, whereArgs, values);

        return count;
    }

    /**
     * Null values return 0 without opening the database, and an exception is printed and also
     * yields 0, so callers see the same result as a where clause that matched nothing.
     */
    private int update(String table, String whereClause, String[] whereArgs, ContentValues values) {
        int count = 0;

        if(values == null)
            return count;

        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();

            count = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns the first row matching songId, or null when none matches or the read fails;
     * getSongInfoByCursor closes the cursor.
     */
    public SongInfo getSong(String songId) {
        debug("getSong() songId=" + songId);
        Cursor cursor = querySongById(songId);
        return getSongInfoByCursor(cursor);
    }

    /**
     * orderBy goes straight into the ORDER BY clause, for example ORDER_BY_WEIGHT_DESC for
     * heaviest first; null leaves the order to SQLite.
     */
    public List<SongInfo> getAllSongs(String orderBy) {
        debug("getAllSongs()");
        Cursor cursor = queryAllSongs(orderBy, null);
        return getSongInfoListByCursor(cursor);
    }

    /**
     * Sums total_size over every row of offline_songs as a single aggregate row read from column
     * 0; an exception leaves the result at 0.
     */
    public long getCacheSizeInDB() {
        String[] columns = { "SUM ("+ Columns.TOTAL_SIZE + " )" };

        long size = 0;
        Cursor cursor = null;

        try {
            cursor = query(TABLE_SONGS, columns, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                size =  cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return size;
    }

    /**
     * Serialises every record through OfflineRecord.getRecordString and joins them with a pipe, so
     * three records give r1|r2|r3. An empty table or a failed read yields an empty string, never
     * null.
     */
    public String getAllRecords() {
        String str = null;
        StringBuilder s = new StringBuilder();

        String tableName = TABLE_RECORDS;
        String[] columns = null;
        Cursor cursor = null;
        boolean first = true;
        try {
            cursor = query(tableName, columns, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OfflineRecord record = new OfflineRecord(cursor);
                    // The first flag places the separator only between entries, never before the
                    // first one.
                    if (!first) {
                        s.append("|");
                    }
                    if (first) {
                        first = false;
                    }
                    s.append(record.getRecordString());
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        str = s.toString();
        debug("getAllRecords() records=" + str);

        return str;
    }

    /**
     * Returns the song_id of each row in offline_songs in no set order; null when the query gives
     * no cursor.
     */
    private List<String> getAllSongIds() {
        debug("getAllSongIds()");

        String tableName = TABLE_SONGS;
        String[] columns = { Columns.SONG_ID };
        String whereClause = null;
        String[] whereArgs = null;
        String orderBy = null;

        Cursor cursor = query(tableName, columns, whereClause, whereArgs, orderBy, null);
        List<String> lst = getStringListByCursor(cursor, Columns.SONG_ID);

        return lst;
    }

    /**
     * Reads the channel's links from offline_ids, not offline_songs, so an id stays listed here
     * after deleteSong removes its song row.
     */
    public List<String> getSongIdsByChannel(String channelId) {
        String tableName = TABLE_IDS;
        String[] columns = { Columns.SONG_ID };
        String whereClause = Columns.CHANNEL_ID + " =? ";
        String[] whereArgs = { channelId };
        String orderBy = null;

        Cursor cursor = query(tableName, columns, whereClause, whereArgs, orderBy, null);
        List<String> lst = getStringListByCursor(cursor, Columns.SONG_ID);

        return lst;
    }

    /**
     * Reads all columns of offline_channels but keeps only channel_id, so the list includes the
     * row seeded by initChannels unless the table was cleared.
     */
    public List<String> getAllChannelIds(String orderBy) {
        String tableName = TABLE_CHANNELS;
        String[] columns = null;
        String whereClause = null;
        String[] whereArgs = null;

        Cursor cursor = query(tableName, columns, whereClause, whereArgs, orderBy, null);
        List<String> lst = getStringListByCursor(cursor, Columns.CHANNEL_ID);

        return lst;
    }
    
    /**
     * Returns null for a null or empty channelId but an empty list when the channel has no songs
     * or the query fails. Selecting only offline_songs.* keeps the join from adding the ids
     * table's own _id, channel_id and song_id columns, so SongInfo(cursor) sees the same columns
     * as a plain song query.
     */
    public List<SongInfo> getSongsByChannel(String channelId, String orderBy) {
        debug("getSongsByChannel() channelId=" + channelId);
        List<SongInfo> lst = null;

        if(channelId == null || channelId.length() == 0)
            return lst;
        
        lst = new ArrayList<SongInfo>();

        StringBuilder rawSQL = new StringBuilder();
        // select offline_songs.* from offline_songs
        // inner join offline_ids on offline_songs.song_id = offline_ids.song_id
        // where offline_ids.channel_id = ? [order by orderBy]
        rawSQL.append(" SELECT ").append(TABLE_SONGS).append(".* ");
        rawSQL.append(" FROM ").append(TABLE_SONGS).append(" INNER JOIN ").append(TABLE_IDS);
        rawSQL.append(" ON ").append(getFullSongIdWithSong()).append(" = ").append(getFullSongIdWithChannel());
        // The channel id is bound as a parameter; only orderBy is spliced into the SQL text.
        rawSQL.append(" WHERE ").append(getFullChannelId()).append(" =? ");
        if(orderBy != null)
            rawSQL.append(" ORDER BY ").append(orderBy);

        debug("getSongsByChannel() rawSQL=[" + rawSQL.toString() + "]");

        String[] selectionArgs = new String[] { channelId };

        Cursor cursor = null;
        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(rawSQL.toString(), selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SongInfo song = new SongInfo(cursor);
                    lst.add(song);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lst;
    }

    /**
     * Consumes and closes the cursor it is given; a null cursor gives null, an empty one an empty
     * list because moveToFirst then leaves it after the last row and the loop never runs.
     */
    private List<SongInfo> getSongInfoListByCursor(Cursor cursor) {
        if(cursor == null)
            return null;

        List<SongInfo> lst = new ArrayList<SongInfo>();

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SongInfo song = new SongInfo(cursor);
                lst.add(song);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lst;
    }

    /**
     * Same walk as getSongInfoListByCursor but collects one named column per row through
     * DBUtils.getString; the cursor is closed here, not by the caller.
     */
    private List<String> getStringListByCursor(Cursor cursor, String columnName) {
        if (cursor == null)
            return null;

        List<String> lst = new ArrayList<String>();
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String value = DBUtils.getString(cursor, columnName);
                lst.add(value);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lst;
    }

    /**
     * Builds a SongInfo from the first row only, ignoring any further rows, and closes the cursor
     * in every case.
     */
    private SongInfo getSongInfoByCursor(Cursor cursor) {
        SongInfo song = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                song = new SongInfo(cursor);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return song;
    }

    /**
     * song_id is unique in offline_songs, so at most one row matches.
     */
    private Cursor querySongById(String songId) {
        String whereClause = Columns.SONG_ID + " =? ";
        String[] whereArgs = new String[] { songId };
        return querySongs(whereClause, whereArgs, null, null);
    }

    private Cursor queryAllSongs(String orderBy, String limit) {
        debug("queryAll()");
        return querySongs(null, null, orderBy, limit);
    }

    private Cursor querySongs(String whereClause, String[] whereArgs, String orderBy, String limit) {
        return query(TABLE_SONGS, null, whereClause, whereArgs, orderBy, limit);
    }

    /**
     * Common read path; group by and having are always null. Unlike the write helpers it does not
     * catch exceptions, and whoever receives the cursor must close it.
     */
    private Cursor query(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy, String limit) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.query(tableName, columns, whereClause, whereArgs, null, null, orderBy, limit);
    }

    /**
     * Empties all four tables and returns the total rows removed; the seeded channel row is
     * deleted too and is not put back here.
     */
    public int clear() {
        debug("clear()");
        int count = 0;
        count += clearIdsTable();
        count += clearSongsTable();
        count += clearRecordsTable();
        count += clearChannelsTable();
        return count;
    }

    public int clearRecords() {
        debug("clearRecords()");
        return clearRecordsTable();
    }

    /**
     * Removes the song row only; its links in offline_ids remain.
     */
    public boolean deleteSong(String songId) {
        debug("deleteSong()");

        String whereClause = Columns.SONG_ID + " =? ";
        String[] whereArgs = new String[] { songId };

        return deleteSongs(whereClause, whereArgs) > 0;
    }

    /**
     * Deletes songs with cached equal to 0 whose last_sync is older than 90 minutes, that is 90 *
     * 60 * 1000 = 5,400,000 ms before now. At now = 10,000,000 the cutoff is 4,600,000, so a row
     * synced at 4,000,000 goes and one at 5,000,000 stays; the 1000L keeps the product in long
     * arithmetic.
     */
    private int deleteExpiredSongs() {
        debug("deleteExpiredSongs()");
        long timeout = System.currentTimeMillis() - 90 * 60 * 1000L;
        String whereClause = Columns.CACHED + " =? AND " + Columns.LAST_SYNC + " < ? ";
        String[] whereArgs = { String.valueOf(0), String.valueOf(timeout)};
        return deleteSongs(whereClause, whereArgs);
    }

    /**
     * Removes every song whose cached flag is 0, whatever its age; links in offline_ids are left
     * in place.
     */
    public int deleteUnCachedSongs() {
        debug("deleteUnCachedSongs()");
        String whereClause = Columns.CACHED + " =? ";
        String[] whereArgs = { String.valueOf(0) };
        return deleteSongs(whereClause, whereArgs);
    }

    /**
     * Joins with commas and no spaces, so [a, b, c] gives a,b,c and an empty list gives an empty
     * string; lst must not be null.
     */
    private String joinString(List<String> lst) {
        int count = lst.size();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(lst.get(i));
        }
        return sb.toString();
    }

    private int deleteSongs(String whereClause, String[] whereArgs) {
        return delete(TABLE_SONGS, whereClause, whereArgs);
    }

    private int deleteRecords(String whereClause, String[] whereArgs) {
        return delete(TABLE_RECORDS, whereClause, whereArgs);
    }

    /**
     * Deletes the song's links from every channel, not just one, and leaves the song row in place.
     */
    public boolean deleteId(String songId) {
        debug("deleteSongId() songId=" + songId);

        String whereClause = Columns.SONG_ID + " =? ";
        String[] whereArgs = new String[] { songId };

        return delete(TABLE_IDS, whereClause, whereArgs) > 0;
    }

    /**
     * Order matters: the channel's links go first so the orphan sweep sees songs no longer linked
     * anywhere, while songs still linked from another channel survive. The channel row itself is
     * removed last.
     */
    public void clearChannel(String channelId) {
        deleteIdsByChannel(channelId);
        deleteSongsNotInIdsTable(channelId);
        deleteChannel(channelId);
    }

    private int clearChannelsTable() {
        debug("clearChannels()");
        return delete(TABLE_CHANNELS, null, null);
    }

    private int clearIdsTable() {
        debug("clearIds()");
        return delete(TABLE_IDS, null, null);
    }


    private int clearRecordsTable() {
        debug("clearRecordsTable()");
        return deleteRecords(null, null);
    }

    private int clearSongsTable() {
        debug("clearSongs()");
        return deleteSongs(null, null);
    }

    /**
     * Removes only this channel's links; the same song_id linked from other channels keeps those
     * rows.
     */
    private int deleteIdsByChannel(String channelId) {
        debug("clearIds() channelId=" + channelId);
        String whereClause = Columns.CHANNEL_ID + " =? ";
        String[] whereArgs = new String[] { channelId };
        return delete(TABLE_IDS, whereClause, whereArgs);
    }

    private int deleteChannel(String channelId) {
        debug("delete channel id:" + channelId);
        String whereClause = Columns.CHANNEL_ID + " =? ";
        String[] whereArgs = new String[] { channelId };
        return delete(TABLE_CHANNELS, whereClause, whereArgs);
    }

    /**
     * A null where clause deletes every row; an exception is printed and returns 0.
     */
    private int delete(String table, String whereClause, String[] whereArgs) {
        int count = 0;

        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            count = db.delete(table, whereClause, whereArgs);
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return count;
    }

    /**
     * Deletes every song with no matching song_id in offline_ids, across all channels. The left
     * join gives a null ids-side song_id exactly when no link exists, and those ids feed the IN
     * list; songs {a, b, c} with links only for a and c lose b. executeUpdateDelete returns the
     * rows deleted, and the statement is closed even if it throws.
     */
    public int deleteSongsNotInIdsTable(String channelId) {
        debug("deleteSongsByChannel()");
        int count = 0;

        // delete from offline_songs where song_id in (select offline_songs.song_id from offline_songs left join offline_ids on offline_songs.song_id = offline_ids.song_id where offline_ids.song_id is null)
        StringBuilder rawSQL = new StringBuilder();
        rawSQL.append(" DELETE FROM ").append(TABLE_SONGS);
        rawSQL.append(" WHERE ").append(Columns.SONG_ID).append(" IN ");
        rawSQL.append(" ( SELECT ").append(getFullSongIdWithSong());
        rawSQL.append(" FROM ").append(TABLE_SONGS).append(" LEFT JOIN ").append(TABLE_IDS);
        rawSQL.append(" ON ").append(getFullSongIdWithSong()).append(" = ").append(getFullSongIdWithChannel());
        rawSQL.append(" WHERE ").append(getFullSongIdWithChannel());
        rawSQL.append(" IS NULL )");

        debug("deleteSongsByChannel() rawSQL=[" + rawSQL.toString() + "]");

        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(rawSQL.toString());
            try {
                count = statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Table-qualified names are needed because song_id appears in both joined tables.
     */
    private String getFullSongIdWithChannel() {
        return TABLE_IDS + "." + Columns.SONG_ID;
    }

    private String getFullSongIdWithSong() {
        return TABLE_SONGS + "." + Columns.SONG_ID;
    }

    private String getFullChannelId() {
        return TABLE_IDS + "." + Columns.CHANNEL_ID;
    }

    /**
     * Seeds offline_channels with one row using channel id -3, a fixed name and the current time
     * as last_sync, right after the table is created empty.
     */
    private static void initChannels(SQLiteDatabase db) {
        String table = TABLE_CHANNELS;

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(OfflineDB.Columns.CHANNEL_ID, -3);
            values.put(OfflineDB.Columns.CHANNEL_NAME, "红心频道");
            values.put(OfflineDB.Columns.LAST_SYNC, System.currentTimeMillis());
            db.insert(table, null, values);

            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the channel's id and name with last_sync set to now in milliseconds. An id already
     * present is ignored by the unique constraint, so the old row and its old last_sync are kept;
     * channel must be non-null.
     */
    public void addNewChannel(Channels.Channel channel) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            String table = TABLE_CHANNELS;
            ContentValues values = new ContentValues();
            values.put(OfflineDB.Columns.CHANNEL_ID, channel.id);
            values.put(OfflineDB.Columns.CHANNEL_NAME, channel.name);
            values.put(OfflineDB.Columns.LAST_SYNC, System.currentTimeMillis());
            db.insert(table, null, values);

            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops and recreates offline_records, discarding any rows. The unique pair (created_at,
     * song_id) with ON CONFLICT IGNORE turns a repeat insert into a no-op instead of an error;
     * failures are logged through error and not rethrown.
     */
    public static void createOfflineRecordsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(OfflineDB.TABLE_RECORDS);
        sb.append(" ( ");
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.SONG_ID).append(" TEXT NOT NULL, ");
        sb.append(Columns.TYPE).append(" TEXT NOT NULL, ");
        sb.append(Columns.CREATED_AT).append(" TEXT NOT NULL, ");
        sb.append(Columns.CHANNEL_ID).append(" TEXT, ");
        sb.append(Columns.DATA).append(" TEXT, ");
        sb.append(" UNIQUE ").append("( ").append(Columns.CREATED_AT).append(" , ");
        sb.append(Columns.SONG_ID).append(" ) ");
        sb.append(" ON CONFLICT IGNORE ");
        sb.append(" ); ");

        String sql = sb.toString();
        debug("createOfflineRecordsTable() sql=[" + sql + "]");

        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);

            db.execSQL(sql);
        } catch(Exception e) {
            e.printStackTrace();
            error("can't create table " + TABLE_RECORDS + " ,error: " + e);
        }
    }

    /**
     * Same drop-and-create pattern; UNIQUE (channel_id, song_id) lets a song belong to many
     * channels but to each only once.
     */
    public static void createOfflineIdsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(OfflineDB.TABLE_IDS);
        sb.append(" ( ");
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.CHANNEL_ID).append(" TEXT NOT NULL, ");
        sb.append(Columns.SONG_ID).append(" TEXT NOT NULL, ");
        sb.append(" UNIQUE ").append("( ");
        sb.append(Columns.CHANNEL_ID).append(" , ");
        sb.append(Columns.SONG_ID).append(" ) ");
        sb.append(" ON CONFLICT IGNORE ");
        sb.append(" ); ");

        String sql = sb.toString();
        debug("createOfflineIdsTable() sql=[" + sql + "]");

        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDS);

            db.execSQL(sql);
        } catch(Exception e) {
            e.printStackTrace();
            error("can't create table " + TABLE_IDS + " ,error: " + e);
        }
    }

    /**
     * Rebuilds offline_channels with channel_id unique, then seeds it through initChannels; if
     * creation throws, the seed is skipped because both run in the same try.
     */
    public static void createOfflineChannelsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(OfflineDB.TABLE_CHANNELS);
        sb.append(" ( ");
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.TYPE).append(" INTEGER, ");
        sb.append(Columns.LEVEL).append(" INTEGER, ");
        sb.append(Columns.ENABLED).append(" INTEGER, ");
        sb.append(Columns.CHANNEL_ID).append(" TEXT NOT NULL, ");
        sb.append(Columns.CHANNEL_NAME).append(" TEXT, ");
        sb.append(Columns.LAST_SYNC).append(" INTEGER, ");
        sb.append(Columns.DATA).append(" TEXT, ");
        sb.append(" UNIQUE ( ").append(Columns.CHANNEL_ID).append(" ) ");
        sb.append("ON CONFLICT IGNORE ");
        sb.append(" ); ");

        String sql = sb.toString();
        debug("createOfflineChannelsTable() sql=[" + sql + "]");

        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELS);

            db.execSQL(sql);

            initChannels(db);
        } catch(Exception e) {
            e.printStackTrace();
            error("can't create table " + TABLE_CHANNELS + " ,error: " + e);
        }
    }

    /**
     * Rebuilds offline_songs with song_data and song_id declared NOT NULL and song_id unique with
     * IGNORE, so plain inserts of a known song are dropped while replace in saveSongs overwrites
     * it.
     */
    public static void createOfflineSongsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(OfflineDB.TABLE_SONGS);
        sb.append(" ( ");
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        sb.append(Columns.SONG_DATA).append(" TEXT NOT NULL, ");

        sb.append(Columns.SONG_ID).append(" TEXT NOT NULL, ");
        sb.append(Columns.ID).append(" INTEGER, ");
        sb.append(Columns.HASH).append(" TEXT, ");
        sb.append(Columns.PATH).append(" TEXT, ");
        sb.append(Columns.TYPE).append(" INTEGER, ");
        sb.append(Columns.STATE).append(" INTEGER, ");
        sb.append(Columns.QUALITY).append(" INTEGER, ");
        sb.append(Columns.MIME_TYPE).append(" TEXT, ");

        // Cache fields
        sb.append(Columns.TOTAL_SIZE).append(" INTEGER, ");
        sb.append(Columns.DOWNLOAD_SIZE).append(" INTEGER, ");
        sb.append(Columns.DESCRIPTION).append(" TEXT, ");
        sb.append(Columns.CACHED).append(" INTEGER, ");
        sb.append(Columns.OFFLINE).append(" INTEGER, ");

        // Weight fields
        sb.append(Columns.LIKE_COUNT).append(" INTEGER, ");
        sb.append(Columns.BAN_COUNT).append(" INTEGER, ");
        sb.append(Columns.PLAY_COUNT).append(" INTEGER, ");
        sb.append(Columns.SKIP_COUNT).append(" INTEGER, ");
        sb.append(Columns.WEIGHT).append(" INTEGER, ");

        // Timestamps fields
        sb.append(Columns.LAST_SYNC).append(" INTEGER, ");
        sb.append(Columns.LAST_PLAYED).append(" INTEGER, ");
        sb.append(Columns.LAST_MODIFIED).append(" INTEGER, ");
        sb.append(Columns.LAST_OP).append(" TEXT, ");

        // Optional fields
        sb.append(Columns.CHANNEL_IDS).append(" TEXT, ");
        sb.append(Columns.DATA).append(" TEXT, ");

        sb.append(" UNIQUE ( ").append(Columns.SONG_ID).append(" ) ");
        sb.append("ON CONFLICT IGNORE ");
        sb.append(" ); ");

        String sql = sb.toString();
        debug("createOfflineSongsTable() sql=[" + sql + "]");

        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGS);

            db.execSQL(sql);
        } catch(Exception e) {
            e.printStackTrace();
            error("can't create table " + TABLE_SONGS + " ,error: " + e);
        }
    }

    /**
     * Column names shared by all four tables; extending BaseColumns supplies _ID, the
     * autoincrement key of each. Not every table has every column, for example channel_name exists
     * only in offline_channels.
     */
    public static class Columns implements BaseColumns {
        public static final String CHANNEL_ID = "channel_id";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String CHANNEL_IDS = "channel_ids";
        public static final String SONG_ID = "song_id";
        public static final String ID = "id";
        public static final String SONG_DATA = "song_data";

        public static final String HASH = "hash";
        public static final String CACHED = "cached";
        public static final String PATH = "path";
        public static final String TYPE = "type";
        public static final String STATE = "state";
        public static final String QUALITY = "quality";
        public static final String MIME_TYPE = "mimetype";

        // Cache fields
        public static final String TOTAL_SIZE = "total_size";
        public static final String DOWNLOAD_SIZE = "download_size";
        public static final String DESCRIPTION = "description";

        // Cache fields
        public static final String OFFLINE = "offline";

        // Weight fields
        public static final String LIKE_COUNT = "like_count";
        public static final String BAN_COUNT = "ban_count";
        public static final String PLAY_COUNT = "play_count";
        public static final String SKIP_COUNT = "skip_count";
        public static final String WEIGHT = "weight";

        // Timestamps fields
        public static final String LAST_SYNC = "last_sync";
        public static final String LAST_PLAYED = "last_played";
        public static final String LAST_MODIFIED = "last_modified";
        public static final String LAST_OP = "last_op";

        // Optional fields
        public static final String DATA = "data";

        public static final String CREATED_AT = "created_at";

        public static final String LEVEL = "level";
        public static final String ENABLED = "enabled";
    }

    static final boolean DEBUG = true;

    /**
     * Verbose log under the class tag.
     */
    static void debug(String s) {
        NLog.v(TAG, s);
    }

    /**
     * Error log used by the table creators when a create fails.
     */
    static void error(String s) {
        NLog.e(TAG, s);
    }
}
