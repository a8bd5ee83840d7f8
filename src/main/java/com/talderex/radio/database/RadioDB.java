/*
 * Opens the offline store; onCreate runs seven create statements, three for tables defined here
 * (play log, song lists, songs of song lists) and four from the contract classes. Single songs,
 * red-heart songs, matched songs and action logs pass through to those contracts, with insert and
 * update results turned into RESULT codes. Song lists and play logs use SQL written here. A song
 * list is kept as JSON of the whole object plus state and download size columns, with its songs in
 * a separate table keyed by song id and list id.
 */
package com.talderex.radio.database;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.talderex.radio.apimodel.PlayLog;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.fragment.local.LocalSong;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of offline songs (single songs, red-heart songs, song lists), matched local songs and the
 * play and action logs waiting for upload. Inserts and updates of songs and song lists return 2 when the
 * row was written, 1 when it was not.
 */
public class RadioDB extends SQLiteOpenHelper {

    /**
     * Returned by the insert and update methods; the delete and clear methods return counts or the
     * contract's own result.
     */
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_SUCCESS = 2;

    private static final String DATABASE_NAME = "offline_radio.db";
    /**
     * A higher version calls onUpgrade, which drops every table and rebuilds it, so stored songs
     * and logs do not survive it.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLAY_LOG = "play_log";
    private static final String CREATE_PLAY_LOG = "CREATE TABLE " + TABLE_PLAY_LOG + "(_id INTEGER PRIMARY KEY,"
            + "sid TEXT,pid INTEGER,type TEXT,mode TEXT,source TEXT,time TEXT)";

    private static final String TABLE_PROGRAMME = "offline_programmes";
    private static final String CREATE_PROGRAMME = "CREATE TABLE " + TABLE_PROGRAMME + "(_id INTEGER PRIMARY KEY,"
            + "programme_id INTEGER NOT NULL,content TEXT,state INTEGER,download_size INTEGER,"
            + "unique(programme_id) ON CONFLICT FAIL)";

    private static final String TABLE_PROGRAMME_SONG = "offline_programme_songs";
    private static final String CREATE_PROGRAMME_SONG = "CREATE TABLE " + TABLE_PROGRAMME_SONG + "("
            + OfflineSongEntry.getCreateTableString() + "," + DBUtils.PLAY_LIST + " INTEGER NOT NULL,"
            + "unique(sid," + DBUtils.PLAY_LIST + ") ON CONFLICT FAIL)";

    /** state of a song whose download has finished */
    private static final int STATE_COMPLETE = 4;

    /**
     * One Gson instance serialises song lists both ways.
     */
    private final Gson gson = new Gson();

    public RadioDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OfflineDQSongContract.CREATE_TABLE);
        db.execSQL(OfflineHeartSongContract.CREATE_TABLE);
        db.execSQL(MatchedSongContract.CREATE_TABLE);
        db.execSQL(ActionLogContract.CREATE_TABLE);
        db.execSQL(CREATE_PLAY_LOG);
        db.execSQL(CREATE_PROGRAMME);
        db.execSQL(CREATE_PROGRAMME_SONG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs seven drop statements matching the seven creates; onCreate then rebuilds the tables
        // empty.
        db.execSQL(OfflineDQSongContract.DROP_TABLE);
        db.execSQL(OfflineHeartSongContract.DROP_TABLE);
        db.execSQL(MatchedSongContract.DROP_TABLE);
        db.execSQL(ActionLogContract.DROP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAMME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAMME_SONG);
        onCreate(db);
    }

    private static int result(boolean written) {
        // true gives 2, false gives 1.
        return written ? RESULT_SUCCESS : RESULT_FAILED;
    }

    /**
     * Keeps only songs whose state is STATE_COMPLETE, in their order. Null in gives null out, and
     * an empty list gives an empty list; for states [4, 2, 4] it returns the first and third
     * songs.
     */
    private static <T extends OfflineSong> List<T> complete(List<T> songs) {
        if (songs == null) {
            return null;
        }
        List<T> completed = new ArrayList<T>();
        for (T song : songs) {
            if (song.state == STATE_COMPLETE) {
                completed.add(song);
            }
        }
        return completed;
    }

    // single offline songs

    public List<OfflineSong> getDQSongs() {
        return OfflineDQSongContract.get(this);
    }

    public List<OfflineSong> getCompleteDQSongs() {
        return complete(getDQSongs());
    }

    public int insertDQSong(OfflineSong song) {
        // Any return other than -1 from the contract counts as written.
        return result(OfflineDQSongContract.insert(song, this) != -1);
    }

    public int updateDQSong(OfflineSong song) {
        // Counts as written only when at least one row changed.
        return result(OfflineDQSongContract.update(song, this) > 0);
    }

    public int deleteDQSong(OfflineSong song) {
        // The contract's result is returned as it is, not as a RESULT code.
        return OfflineDQSongContract.delete(song, this);
    }

    // red-heart songs

    public List<OfflineHeartSong> getHeartSongs() {
        return OfflineHeartSongContract.get(this);
    }

    public List<OfflineHeartSong> getCompleteHeartSongs() {
        return complete(getHeartSongs());
    }

    public int insertHeartSong(OfflineSong song) {
        return result(OfflineHeartSongContract.insert(song, this) != -1);
    }

    public int updateHeartSong(OfflineSong song) {
        return result(OfflineHeartSongContract.update(song, this) > 0);
    }

    public int updateHeartSongWeight(String sid, int weight, int like) {
        return OfflineHeartSongContract.updateWeight(sid, weight, like, this);
    }

    public int deleteHeartSong(OfflineSong song) {
        return OfflineHeartSongContract.delete(song.sid, this);
    }

    public int clearOfflineHeart() {
        return OfflineHeartSongContract.clear(this);
    }

    // song lists

    public List<OfflineProgramme> getOfflineProgrammes() {
        SQLiteDatabase database = getReadableDatabase();
        List<OfflineProgramme> programmes = new ArrayList<OfflineProgramme>();
        Cursor cursor = database.query(TABLE_PROGRAMME, new String[]{"content", "state", "download_size"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // The JSON rebuilds the whole list; state and download size are then overwritten
                // from their columns, so those columns decide the values returned.
                OfflineProgramme programme = gson.fromJson(cursor.getString(0), OfflineProgramme.class);
                programme.state = cursor.getInt(1);
                programme.downloadSize = cursor.getInt(2);
                programmes.add(programme);
            }
        } finally {
            cursor.close();
        }
        return programmes;
    }

    private ContentValues programmeToValues(OfflineProgramme programme) {
        ContentValues values = new ContentValues();
        values.put("programme_id", programme.id);
        // The whole object goes in as JSON next to the columns, so state and download size are
        // stored twice.
        values.put("content", gson.toJson(programme));
        values.put("state", programme.state);
        values.put("download_size", programme.downloadSize);
        return values;
    }

    private static ContentValues programmeSongToValues(OfflineSong song, int programmeId) {
        ContentValues values = DBUtils.offlineSongToValues(song);
        values.put(DBUtils.PLAY_LIST, programmeId);
        return values;
    }

    /**
     * Stores the song list and its songs in one transaction: a list already stored is not written again.
     */
    public int insertProgramme(OfflineProgramme programme, List<OfflineSong> songs) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // A list already stored fails here. Returning without setTransactionSuccessful rolls
            // the transaction back, so nothing is written.
            if (database.insert(TABLE_PROGRAMME, null, programmeToValues(programme)) == -1) {
                return RESULT_FAILED;
            }
            for (OfflineSong song : songs) {
                // Song insert results are not checked: a song already in this list fails alone and
                // the others still go in.
                database.insert(TABLE_PROGRAMME_SONG, null, programmeSongToValues(song, programme.id));
            }
            database.setTransactionSuccessful();
            // The commit happens in endTransaction in the finally block, after this return value
            // is fixed.
            return RESULT_SUCCESS;
        } finally {
            database.endTransaction();
        }
    }

    public int updateProgramme(OfflineProgramme programme) {
        int count = getWritableDatabase().update(TABLE_PROGRAMME, programmeToValues(programme),
                "programme_id=?", new String[]{String.valueOf(programme.id)});
        return result(count > 0);
    }

    /**
     * Deletes the song list and its songs; returns the number of song lists deleted.
     */
    public int deleteProgramme(OfflineProgramme programme) {
        SQLiteDatabase database = getWritableDatabase();
        String[] args = new String[]{String.valueOf(programme.id)};
        database.beginTransaction();
        try {
            // Only the number of song lists deleted is returned. The list's songs are deleted in
            // the same transaction whether or not a list row was found.
            int count = database.delete(TABLE_PROGRAMME, "programme_id=?", args);
            database.delete(TABLE_PROGRAMME_SONG, DBUtils.PLAY_LIST + "=?", args);
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    public List<OfflineSong> getProgrammeSongs(int programmeId) {
        List<OfflineSong> songs = new ArrayList<OfflineSong>();
        Cursor cursor = getReadableDatabase().query(TABLE_PROGRAMME_SONG, DBUtils.PROGRAMME_SONG_PROJECTION,
                DBUtils.PLAY_LIST + "=?", new String[]{String.valueOf(programmeId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                songs.add(DBUtils.offlineSongFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    public List<OfflineSong> getCompleteProgrammeSongs(int programmeId) {
        return complete(getProgrammeSongs(programmeId));
    }

    public int updateProgrammeSong(OfflineSong song, int programmeId) {
        // Matches on both song id and list id, so the same song in another list is left alone.
        int count = getWritableDatabase().update(TABLE_PROGRAMME_SONG, programmeSongToValues(song, programmeId),
                "sid=? AND " + DBUtils.PLAY_LIST + "=?", new String[]{song.sid, String.valueOf(programmeId)});
        return result(count > 0);
    }

    // local songs matched with the service's songs

    public List<LocalSong> getMatchedSongs() {
        return MatchedSongContract.get(this);
    }

    public int insertMatchedSongs(List<LocalSong> songs) {
        return MatchedSongContract.insert(songs, this);
    }

    public int clearMatchedSongs() {
        return MatchedSongContract.clear(this);
    }

    // action logs

    public int saveActionLogs(List<PlayLog> logs) {
        return ActionLogContract.insert(logs, this);
    }

    public List<PlayLog> getActionLogs(int count) {
        return ActionLogContract.get(this, count);
    }

    public int getActionLogsCount() {
        return ActionLogContract.getCount(this);
    }

    public void deleteActionLogs(int count) {
        ActionLogContract.delete(count, this);
    }

    // play logs

    public int savePlayLogs(List<PlayLog> logs) {
        SQLiteDatabase database = getWritableDatabase();
        int count = 0;
        database.beginTransaction();
        try {
            for (PlayLog log : logs) {
                ContentValues values = new ContentValues();
                values.put("sid", log.sid);
                values.put("pid", log.pid);
                values.put("type", log.type);
                values.put("mode", log.playMode);
                values.put("source", log.playSource);
                values.put("time", log.time);
                // insert gives the new row id, or -1 on failure; only written rows are counted,
                // and the transaction commits whatever was written.
                if (database.insert(TABLE_PLAY_LOG, null, values) > 0) {
                    ++count;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    public List<PlayLog> getPlayLogs(int count) {
        List<PlayLog> logs = new ArrayList<PlayLog>();
        Cursor cursor = getReadableDatabase().query(TABLE_PLAY_LOG,
                new String[]{"sid", "pid", "type", "mode", "source", "time"},
                null, null, null, null, "_id", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                PlayLog log = new PlayLog();
                log.sid = cursor.getString(0);
                log.pid = cursor.getInt(1);
                log.type = cursor.getString(2);
                log.playMode = cursor.getString(3);
                log.playSource = cursor.getString(4);
                log.time = cursor.getString(5);
                logs.add(log);
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    public int getPlayLogsCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_PLAY_LOG, null);
        try {
            // COUNT(*) always yields one row; the 0 only covers a cursor that has none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the count oldest play logs, the ones getPlayLogs(count) returned.
     */
    public void deletePlayLogs(int count) {
        // The subquery picks the same oldest-first rows that getPlayLogs(count) returned, so call
        // both with the same count after an upload. Logs added in between have higher _id values
        // and are kept.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_PLAY_LOG + " WHERE _id IN (SELECT _id FROM "
                + TABLE_PLAY_LOG + " ORDER BY _id LIMIT ?)", new Object[]{count});
    }
}
