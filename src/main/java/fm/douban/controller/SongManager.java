/*
 * Manages the offline song cache in the database. saveSongs queues songs from a JSON playlist into
 * download_task, getRandomSong picks a downloaded song from finished_task and builds an
 * OfflineSong from it, and user actions are logged in offline_movement. syncOfflineRecords reports
 * up to 100 of the oldest movement rows through the API and deletes exactly those rows once the
 * report succeeds. clearup empties the cache and saves the cleared song ids in preferences, and
 * getSongIds falls back to that list while the tables are empty. The database and API come from
 * the app's RadioManager when the object is constructed.
 */
package fm.douban.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.loopj.android.http.AsyncHttpResponseHandler;

import fm.douban.FmApp;
import fm.douban.api.Api;
import com.talderex.radio.model.OfflineSong;
import fm.douban.model.RadioDB;
import com.talderex.radio.util.DBLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongManager {

    private static final String TAG = "SongManager";

    private RadioDB db;
    private Context context;
    private Api api;

    public SongManager(Context ctx) {
        context = ctx;
        RadioManager rm = FmApp.getRadioManager(context);
        db = rm.getDB();
        api = rm.getApi();
    }

    /**
     * Inserts or replaces one download_task row per song, all inside one transaction. A song is
     * skipped when needSkip matches it or when a required key is missing, since getString throws
     * and the inner catch moves on to the next element; only a missing "albumtitle" is allowed and
     * becomes an empty string. The transaction is still committed after per-row failures, so the
     * rows that worked are kept.
     */
    public void saveSongs(JSONArray songArray) {
        SQLiteDatabase d = db.getDB(false);
        d.beginTransaction();
        // Reused for every row. All 16 slots are rewritten before each execSQL, so no value
        // carries over from the previous song.
        Object[] arg = new Object[16];
        try {
            for (int i = 0; i < songArray.length(); i++) {
                try {
                    JSONObject j = songArray.getJSONObject(i);
                    String sid = j.getString("sid");
                    if (needSkip(sid))
                        continue;
                    arg[0] = j.getString("sid");
                    arg[1] = j.getString("aid");
                    arg[2] = j.getString("picture");
                    arg[3] = j.optString("albumtitle");
                    arg[4] = j.getString("company");
                    arg[5] = j.getString("rating_avg");
                    arg[6] = j.getString("public_time");
                    arg[7] = j.getString("album");
                    arg[8] = j.getString("artist");
                    arg[9] = j.getString("title");
                    arg[10] = j.getString("subtype");
                    arg[11] = j.getString("length");
                    arg[12] = j.getString("url");
                    arg[13] = j.getString("like");
                    // The fifteenth column is always written as "0" for a newly queued song.
                    arg[14] = "0";
                    arg[15] = j.getString("ssid");
                    d.execSQL("replace into download_task values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            d.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            d.endTransaction();
        }
    }

    /**
     * Stores like as "1" or "0", the same encoding getOfflineSong reads back. A missing song_id
     * updates nothing.
     */
    public void updateSongLike(String sid, boolean like) {
        SQLiteDatabase d = db.getDB(false);
        try {
            Object[] args = {like ? "1" : "0", sid};
            d.execSQL("update download_task set like=? where song_id = ?", args);
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the song already has a movement row of type 'u', only its rtime is refreshed, whatever op
     * is. For example, saveHistory("42", "b") after a 'u' row for "42" leaves the type as 'u'.
     * Otherwise a row (sid, op, now) is inserted or replaces an existing one.
     */
    public void saveHistory(String sid, String op) {
        SQLiteDatabase d = db.getDB(false);
        Cursor c = null;

        try {
            DBLog.d(TAG, "saveHistory " + sid + " " + op);

            String[] select = {sid};
            c = d.rawQuery("select song_id from offline_movement where type='u' and song_id = ?", select);
            if (c.getCount()>0) {
                c.moveToFirst();
                Object[] update = {sid};
                d.execSQL("update offline_movement set rtime=datetime('now','localtime') where song_id=?", update);
            } else {
                Object[] params = {sid, op};
                d.execSQL("replace into offline_movement values(?, ?, datetime('now','localtime'))", params);
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Collects ids from finished_task plus download_task rows with is_finish '2'. When both are
     * empty it returns the ids clearup saved under "cleared_songids": a value of "a;b" gives [a,
     * b], and an empty value gives an empty list.
     */
    public ArrayList<String> getSongIds() {
        ArrayList<String> ids = new ArrayList<String>();
        SQLiteDatabase d = db.getDB();
        Cursor c = null;
        try {
            c = d.rawQuery("select song_id from finished_task", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (int j = 0; j < c.getCount(); j++) {
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            }
            c.close();
            c = d.rawQuery("select song_id from download_task where is_finish='2'", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (int j = 0; j < c.getCount(); j++) {
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            }
            c.close();
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        if (ids.isEmpty()) {
            RadioManager rm = FmApp.getRadioManager(context);
            String values = rm.getSharedPreferences().getString("cleared_songids", "");
            if (!values.equalsIgnoreCase("")) {
                String[] clearedList = values.split(";");
                Collections.addAll(ids, clearedList);
            }

            DBLog.d(TAG, "cleared Song when finish table is empty:" + ids.toString());
        }
        return ids;
    }

    /**
     * Returns null when download_task has no row for the id. start, end and played are filled only
     * when a finished_task row also exists, and otherwise keep OfflineSong's defaults. like is
     * true only for a stored "1".
     */
    private OfflineSong getOfflineSong(String id) {
        SQLiteDatabase d = db.getDB();
        Cursor cursor = null;
        OfflineSong song = null;
        String[] select = {id};
        try {
            cursor = d.rawQuery("select * from download_task where song_id=?", select);
            if (cursor.getCount() > 0) {
                DBLog.d(TAG, "****getOfflineSong got one!");
                cursor.moveToFirst();
                song = new OfflineSong();
                song.song_id = cursor.getString(cursor.getColumnIndex("song_id"));
                song.album_id = cursor.getString(cursor.getColumnIndex("aid"));
                song.url = cursor.getString(cursor.getColumnIndex("url"));
                song.title = cursor.getString(cursor.getColumnIndex("title"));
                song.artist = cursor.getString(cursor.getColumnIndex("artist"));
                song.album = cursor.getString(cursor.getColumnIndex("albumtitle"));
                song.album_path = cursor.getString(cursor.getColumnIndex("album"));
                song.picture = cursor.getString(cursor.getColumnIndex("picture"));
                song.like = cursor.getString(cursor.getColumnIndex("like")).equalsIgnoreCase("1");
                song.rating_avg = cursor.getDouble(cursor.getColumnIndex("rating_avg"));
                song.public_time = cursor.getString(cursor.getColumnIndex("public_time"));
                song.offline = 1;
                song.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                // The first cursor is closed before it is replaced, so only the second cursor is
                // left for the finally block to close.
                cursor.close();
                cursor = d.rawQuery("select * from finished_task where song_id=?", select);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    song.start = cursor.getLong(cursor.getColumnIndex("start_pos"));
                    song.end = cursor.getLong(cursor.getColumnIndex("end_pos"));
                    song.played = cursor.getInt(cursor.getColumnIndex("played"));
                }
            }

        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return song;
    }

    /**
     * Returns true when the finished join, the not-finished queue and the history join all return
     * no rows, or when the database is not open. It runs the same three queries that info prints.
     */
    public boolean checkTasks() {
        boolean ret = false;
        SQLiteDatabase d = db.getDB();
        if (d.isOpen()) {
            boolean finishEmpty, taskEmpty, historyEmpty;
            Cursor cursor = d.rawQuery("select start_pos, end_pos, played, like, f.song_id, substr(title, 0, 16) from finished_task as f, download_task as t  where f.song_id=t.song_id order by start_pos", null);
            if (cursor.getCount()<=0) {
                finishEmpty = true;
            } else {
                finishEmpty = false;
            }
            cursor.close();

            String[] opt = {"1"};
            cursor = d.rawQuery("select like, is_finish, song_id, substr(title, 0, 10) from download_task where is_finish !=?", opt);
            if (cursor.getCount() <= 0) {
                taskEmpty = true;
            } else {
                taskEmpty = false;
            }
            cursor.close();

            cursor = d.rawQuery("select h.song_id, substr(title, 0, 10), type, rtime from offline_movement as h, download_task as t where h.song_id=t.song_id", null);
            if (cursor.getCount() <= 0) {
                historyEmpty = true;
            } else {
                historyEmpty = false;
            }
            cursor.close();
            ret = finishEmpty && taskEmpty && historyEmpty;
        } else  {
            ret = true;
        }
        return ret;
    }

    /**
     * Builds a text dump of three tables for debugging: finished songs joined to their task rows
     * in start_pos order, task rows whose is_finish is not "1", and movement rows that have a
     * matching task. Returns an empty string if the database is closed.
     */
    public String info() {
        StringBuilder s = new StringBuilder("");
        SQLiteDatabase d = db.getDB();
        if (!d.isOpen())
            return s.toString();
        Cursor cursor = d.rawQuery("select start_pos, end_pos, played, like, f.song_id, substr(title, 0, 16) from finished_task as f, download_task as t  where f.song_id=t.song_id order by start_pos", null);
        if (cursor.getCount() > 0) {
            s.append(">> finish songs: \n");
            s.append("| start\t| end\t| played\t| like\t| song_id\t| title\n");
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                s.append("| ").append(cursor.getLong(0));
                s.append("\t| ").append(cursor.getLong(1));
                s.append("\t| ").append(cursor.getInt(2));
                s.append("\t| ").append(cursor.getString(3));
                s.append("\t| ").append(cursor.getString(4));
                s.append("\t| ").append(cursor.getString(5));
                s.append("\n");
                cursor.moveToNext();
            }
        } else {
            s.append(">> no finish song ;) \n");
        }
        cursor.close();

        String[] opt = {"1"};
        cursor = d.rawQuery("select like, is_finish, song_id, substr(title, 0, 10) from download_task where is_finish !=?", opt);
        if (cursor.getCount() > 0) {
            s.append(">> unfinish songs: \n");
            s.append("| like\t| status\t| song_id\t| title \n");
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                s.append("| ").append(cursor.getInt(0));
                s.append("\t| ").append(cursor .getInt(1));
                s.append("\t| ").append(cursor.getString(2));
                s.append("\t| ").append(cursor.getString(3));
                s.append("\n");
                cursor.moveToNext();
            }
        } else {
            s.append(">> no unfinish song ;) \n");
        }
        cursor.close();

        cursor = d.rawQuery("select h.song_id, substr(title, 0, 10), type, rtime from offline_movement as h, download_task as t where h.song_id=t.song_id", null);
        if (cursor.getCount() > 0) {
            s.append(">> song op history: \n");
            s.append("| song_id\t| title \t| op\t| time\n");
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                s.append("| ").append(cursor.getString(0));
                s.append("\t| ").append(cursor.getString(1));
                s.append("\t| ").append(cursor.getString(2));
                s.append("\t| ").append(cursor.getString(3));
                s.append("\n");
                cursor.moveToNext();
            }
        } else {
            s.append(">> no song op history;) \n");
        }
        cursor.close();

        return s.toString();
    }

    /**
     * Serialises up to 100 of the oldest movement rows as "id,type,rtime" items joined by "|", for
     * example "s1,u,T1|s2,b,T2". Returns null rather than an empty string when there are no rows,
     * and syncOfflineRecords relies on that check.
     */
    private String getOfflineRecords() {
        SQLiteDatabase d = db.getDB();
        String ret = null;
        StringBuilder sb = new StringBuilder();

        Cursor cursor = d.rawQuery("select song_id, type, rtime from offline_movement order by rtime limit 100", null);
        int n = cursor.getCount();
        if (n>0) {
            cursor.moveToFirst();
            for (int i = 0; i < n; ++i) {
                sb.append(cursor.getString(0)).append(",")
                        .append(cursor.getString(1)).append(",")
                        .append(cursor.getString(2));
                if (i<n-1) {
                    sb.append("|");
                }
                cursor.moveToNext();
            }
            ret = sb.toString();
        }
        cursor.close();

        return ret;
    }

    /**
     * Deletes the same oldest-100 selection without reporting it. Because rows are matched by
     * song_id, every row of a selected song is removed, including rows outside that 100.
     */
    public void clearOfflineRecords() {
        SQLiteDatabase d = db.getDB(false);
        d.beginTransaction();
        try {
            d.execSQL("delete from offline_movement where song_id in (select song_id from offline_movement order by rtime limit 100)");
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Deletes exactly the records listed in rec, in the format built by getOfflineRecords().
     */
    private void clearOfflineRecords(String rec) {
        SQLiteDatabase d = db.getDB(false);
        d.beginTransaction();
        try {
            for (String r : rec.split("\\|")) {
                // The limit of 3 keeps any commas after the second field inside rtime, so each
                // item always supplies three bind values.
                Object[] f = r.split(",", 3);
                d.execSQL("delete from offline_movement where song_id=? and type=? and rtime=?", f);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Counts finished songs that have no 'b' or 'u' movement row. Returns 0 if the query throws.
     */
    public int getOfflineSongCount() {
        int ret = 0;
        SQLiteDatabase d = db.getDB(false);
        try {
            String[] args = {"b", "u"};
            Cursor cursor = d.rawQuery("select count(*) from finished_task where song_id not in (select song_id from offline_movement where type in (?, ?))", args);
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            DBLog.d(TAG, "offline song count = " + ret);
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True when the song has a 'b' or 'u' movement row, or when a download_task row for it already
     * has is_finish 1 or 2. The second query runs only if the first one finds nothing. Returns
     * false on a query error, so the song is then saved.
     */
    private boolean needSkip(String sid) {
        boolean ret = false;
        SQLiteDatabase d = db.getDB();
        try {
            String[] args = {"b", "u", sid};
            Cursor cursor = d.rawQuery("select 1 from (select song_id from offline_movement where type in (?,?)) where song_id=?", args);
            ret = cursor.getCount() > 0 ? true : false;
            cursor.close();
            if (!ret) {
                args = new String[]{sid, "1", "2"};
                cursor = d.rawQuery("select 1 from download_task where song_id=? and is_finish in (?, ?)", args);
                ret = cursor.getCount() > 0 ? true : false;
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the first column of the first row, or returns null for an empty cursor. The caller
     * still owns the cursor and must close it.
     */
    private String getSongIdByQuery(Cursor cursor) {
        String ret = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getString(0);
        }
        return ret;
    }

    /**
     * Returns null for an empty array. Arrays.asList is backed by the array, so the shuffle also
     * reorders the caller's array in place. The pick then uses a Random seeded with length-1, so
     * arrays of the same length use the same index sequence.
     */
    public String makeShuffle(String[] str_args) {
        String s;
        if (str_args.length < 1) {
            return null;
        } else {
            List<String> str_list = Arrays.asList(str_args);
            Collections.shuffle(str_list);
            Random random = new Random(str_list.size() - 1);
            s = str_list.get(random.nextInt(str_list.size()));
        }
        return s;
    }

    /**
     * Tries up to four queries in turn, each returning at most one random row. First it tries
     * unplayed songs, then songs outside the 5 most recently played, then songs outside the single
     * most recent, then any song. For example, with 3 songs all played, the second query excludes
     * all 3 and the third picks one of the two older songs. The chosen song is marked played with
     * the current rtime before its details are loaded.
     */
    public OfflineSong getRandomSong() {
        String song_id = null;
        SQLiteDatabase d = db.getDB();
        Cursor cursor = null;
        try {
            // prefer the song <b>until now</b> has NOT been played yet.
            cursor = d.rawQuery("select song_id from finished_task where played=0 order by random() limit 1", null);
            if (cursor.getCount() == 0) {
                DBLog.d(TAG, "no not played");
                cursor.close();
                cursor = d.rawQuery("select song_id from finished_task where id not in (select id from finished_task where played=1 order by rtime desc limit 5)  order by random() limit 1", null);
            }
            if (cursor.getCount() == 0) {
                DBLog.d(TAG, "no not recented 5 played");
                cursor.close();
                cursor = d.rawQuery("select song_id from finished_task where id not in (select id from finished_task where played=1 order by rtime desc limit 1)  order by random() limit 1", null);
            }
            if (cursor.getCount() == 0) {
                DBLog.d(TAG, "no not recented 1 played");
                cursor.close();
                cursor = d.rawQuery("select song_id from finished_task order by random() limit 1", null);
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                song_id = cursor.getString(0);
                Object[] args = {song_id};
                d.execSQL("update finished_task set played=1, rtime=datetime('now','localtime') where song_id=?", args);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        DBLog.d(TAG, "******* getRandomSong:" + song_id);
        OfflineSong song = null;
        // Stays null when finished_task is empty or a query failed, and the method then returns
        // null.
        if (song_id != null) {
            song = getOfflineSong(song_id);
        }
        return song;
    }

    /**
     * Stops the task manager first, so no download writes to the tables while they are being
     * emptied.
     */
    public void clearup() {
        FmApp.getRadioManager(context).getSongTaskManager().stop();

        ArrayList<String> ids = new ArrayList<String>();
        SQLiteDatabase d = db.getDB(false);
        d.beginTransaction();
        try {
            Cursor cursor = d.rawQuery("select song_id from finished_task", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); ++i) {
                    ids.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = d.rawQuery("select song_id from download_task where is_finish='2'", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); ++i) {
                    ids.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // Both tables are cleared inside the same transaction that read the ids, so the saved
            // list matches exactly what was deleted.
            d.execSQL("delete from finished_task");
            d.execSQL("delete from download_task");
            d.setTransactionSuccessful();
            // cleanup and syncOfflineRecords run while the transaction is still open. If
            // syncOfflineRecords throws an SQLException before endTransaction, the deletes have
            // already been marked successful and are still committed.
            FmApp.getRadioManager(context).getSongTaskManager().cleanup();
            syncOfflineRecords();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            d.endTransaction();
        }

        // Joins the ids with ";" to match the split in getSongIds. An empty list stores "", which
        // getSongIds treats as no ids.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); ++i) {
            sb.append(ids.get(i));
            if (i < ids.size() - 1)
                sb.append(";");
        }
        String values = sb.toString();
        DBLog.d(TAG, "cleared songs:" + values);
        RadioManager rm = FmApp.getRadioManager(context);
        rm.getSharedPreferences().putString("cleared_songids", values);
    }

    /**
     * Returns true when finished_task has no rows, and also on any error, so a failure counts as
     * an empty cache.
     */
    public boolean isCacheEmpty() {
        boolean ret = true;
        try {
            SQLiteDatabase d = db.getDB(true);
            Cursor c = d.rawQuery("select * from finished_task limit 1", null);
            if (c.getCount() > 0) {
                ret = false;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * rec is captured by the handler so that only the rows that were reported get deleted, and
     * movement rows added during the request stay. The handler overrides only onSuccess, so a
     * failed report leaves the rows in place for a later call.
     */
    public void syncOfflineRecords() {
        final String rec = getOfflineRecords();
        if (rec != null && rec.length() > 0) {
            DBLog.d(TAG, "syncOfflineRecords = " + rec);
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    DBLog.d(TAG, "syncOfflineRecords success: clear records" + response);
                    clearOfflineRecords(rec);
                }
            };
            api.reportOfflineHistory(rec, handler);
        }
    }
}
