/*
 * Caches programmes (song lists) as rows of the SongListCache table in the app's WCDB database,
 * linking each row to its songs through a comma-joined song_ids column. insertOrUpdateCache is the
 * main write path: it first merges the programme's songs into the song cache, then inserts the
 * programme row or updates it. Song merging keeps local download fields for songs already cached
 * and hands the search index to a background task. Reads go through get and getProgramme, which
 * rebuild a Programme and split song_ids back into a list; the song lookups pass that list to
 * SongCacheHelper. For the red-heart list, song_ids come from SongCacheHelper instead of the
 * programme's own songs.
 */
package com.talderex.radio.newdb.cache;

import android.content.ContentValues;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.FMDatabase;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SongDataTypeConverter;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProgrammeCacheHelper {

    private static String TAG = "SongListCacheHelper";

    /**
     * Each call looks up the shared FMDatabase through the application object; this class keeps no
     * database or cursor between calls.
     */
    private static FMDatabase getFMDatabase() {
        return FMDatabase.getInstance(FMApp.getFMApp());
    }

    /**
     * These four wrappers only fix the isRedHeartList flag passed to insert or update.
     */
    private static void insertRedHeartProgramme(Programme programme) {
        if (programme != null) {
            insert(programme, true);
        }
    }

    private static void insertCommonProgramme(Programme programme) {
        if (programme != null) {
            insert(programme, false);
        }
    }

    private static void updateRedHeartProgramme(Programme programme) {
        if (programme != null) {
            update(programme, true);
        }
    }

    private static void updateCommonProgramme(Programme programme) {
        if (programme != null) {
            update(programme, false);
        }
    }


    /**
     * The 26 names and 26 placeholders are positional, so the bind indexes below must follow this
     * column order exactly. Creator fields are read without a null check, so a programme with a
     * null creator throws NullPointerException before anything is written.
     */
    private static void insert(Programme programme, boolean isRedHeartList) {
        if (programme != null) {
            String sql = new StringBuilder()
                    .append("INSERT INTO ")
                    .append("SongListCache")
                    .append(" (")
                    .append("id").append(", ")
                    .append("description").append(", ")
                    .append("collected_count").append(", ")
                    .append("creator_url").append(", ")
                    .append("creator_picture").append(", ")
                    .append("creator_id").append(", ")
                    .append("creator_name").append(", ")
                    .append("created_time").append(", ")
                    .append("rec_reason").append(", ")
                    .append("duration").append(", ")
                    .append("can_collect").append(", ")
                    .append("can_play").append(", ")
                    .append("count").append(", ")
                    .append("songs_count").append(", ")
                    .append("title").append(", ")
                    .append("cover").append(", ")
                    .append("is_collected").append(", ")
                    .append("show_hidden").append(", ")
                    .append("type").append(", ")
                    .append("updated_time").append(", ")
                    .append("brand_logo").append(", ")
                    .append("brand_bg_left").append(", ")
                    .append("brand_bg_right").append(", ")
                    .append("song_ids").append(", ")
                    .append("offline").append(", ")
                    .append("update_time")
                    .append(")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
            SQLiteDatabase db = getFMDatabase().getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            statement.bindLong(1, programme.id);
            statement.bindString(2, programme.description == null ? "" : programme.description);
            statement.bindLong(3, programme.collectedCount);
            statement.bindString(4, programme.creator.url);
            statement.bindString(5, programme.creator.picture);
            statement.bindString(6, programme.creator.id);
            statement.bindString(7, programme.creator.name);
            statement.bindString(8, programme.createdTime);
            statement.bindString(9, programme.recReason == null ? "" : programme.recReason);
            statement.bindLong(10, programme.duration);
            statement.bindLong(11, programme.canCollect ? 1 : 0);
            statement.bindLong(12, programme.canPlay ? 1 : 0);
            statement.bindLong(13, programme.count);
            statement.bindLong(14, programme.songsCount);
            statement.bindString(15, programme.title);
            statement.bindString(16, programme.cover);
            statement.bindLong(17, programme.isCollected ? 1 : 0);
            statement.bindLong(18, programme.showHidden ? 1 : 0);
            statement.bindLong(19, programme.type);
            statement.bindString(20, programme.updatedTime);
            // A null brand logo (like a null description, reason or background) is stored as an
            // empty string, since the columns are NOT NULL; reading it back gives "" rather than
            // null.
            statement.bindString(21, programme.brandLogo == null ? "" : programme.brandLogo);
            statement.bindString(22, programme.brandBgLeft == null ? "" : programme.brandBgLeft);
            statement.bindString(23, programme.brandBgRight == null ? "" : programme.brandBgRight);

            // Picks the song_ids value. The red-heart row takes its ids from SongCacheHelper, and
            // other rows join their own songs; for example, songs with sids "5" and "9" are stored
            // as "5,9".
            if (isRedHeartList) {
                statement.bindString(24, SongCacheHelper.getRedHeartIdString());
            } else {
                statement.bindString(24, getIds(programme));
            }
            // update_time is the write time in milliseconds. getOfflineProgrammes sorts on it, so
            // the most recently written list comes first.
            statement.bindLong(25, programme.offline);
            statement.bindLong(26, System.currentTimeMillis());
            statement.executeInsert();
            statement.close();
            LogUtils.e(TAG, "插入缓存");
        }
    }

    /**
     * Writes the same columns as insert, but through ContentValues keyed by column name, so order
     * does not matter here. Booleans are put as Boolean objects, whereas insert binds them as 1 or
     * 0; getProgramme treats only 1 as true.
     */
    private static void update(Programme programme, boolean isRedHeartList) {
        if (programme != null) {
            SQLiteDatabase db = FMDatabase.getInstance(FMApp.getFMApp()).getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("id", programme.id);
            value.put("description", programme.description == null ? "" : programme.description);
            value.put("collected_count", programme.collectedCount);
            value.put("creator_url", programme.creator.url);
            value.put("creator_picture", programme.creator.picture);
            value.put("creator_id", programme.creator.id);
            value.put("creator_name", programme.creator.name);
            value.put("created_time", programme.createdTime);
            value.put("rec_reason", programme.recReason == null ? "" : programme.recReason);
            value.put("duration", programme.duration);
            value.put("can_collect", programme.canCollect);
            value.put("can_play", programme.canPlay);
            value.put("count", programme.count);
            value.put("songs_count", programme.songsCount);
            value.put("title", programme.title);
            value.put("cover", programme.cover);
            value.put("is_collected", programme.isCollected);
            value.put("show_hidden", programme.showHidden);
            value.put("type", programme.type);
            value.put("updated_time", programme.updatedTime);
            value.put("brand_logo", programme.brandLogo == null ? "" : programme.brandLogo);
            value.put("brand_bg_left", programme.brandBgLeft == null ? "" : programme.brandBgLeft);
            value.put("brand_bg_right", programme.brandBgRight == null ? "" : programme.brandBgRight);

            if (isRedHeartList) {
                value.put("song_ids", SongCacheHelper.getRedHeartIdString());
            } else {
                value.put("song_ids", getIds(programme));
            }
            value.put("offline", programme.offline);
            value.put("update_time", System.currentTimeMillis());
            // The id is an int concatenated into the WHERE clause. If no row matches, nothing is
            // written and the returned count is ignored, which is why insertOrUpdateProgramme
            // checks isExist first.
            db.update("SongListCache", value, "id = " + programme.id, null);
            LogUtils.e(TAG, "更新缓存");
        }
    }

    /**
     * Joins the sids of programme.songs with commas and drops the final comma; sids "12", "7",
     * "30" give "12,7,30". A null programme, or null or empty songs, gives "".
     */
    private static String getIds(Programme programme) {
        if (programme != null && programme.songs != null && !programme.songs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (OfflineSong song : programme.songs) {
                sb.append(song.sid).append(",");
            }

            if (sb.length() != 0 && sb.toString().endsWith(",")) {
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }

    /**
     * Inverse of getIds: "12,7,30" becomes ["12", "7", "30"]. Null or "" returns null rather than
     * an empty list, so callers test for null. The list from Arrays.asList is fixed-size, so
     * adding to or removing from programme.songIds throws UnsupportedOperationException.
     */
    private static List<String> getIdList(String ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }

        String[] strings = ids.split(",");
        return Arrays.asList(strings);
    }

    /**
     * Counts the rows whose id matches and closes the cursor before returning. Callers use it as a
     * cheap presence test ahead of get.
     */
    public static boolean isExist(int programmeId) {
        FMDatabase fmDatabase = getFMDatabase();
        String sql = "SELECT * FROM SongListCache WHERE id = " + programmeId;
        Cursor cursor = fmDatabase.getReadableDatabase().rawQuery(sql, new String[0]);
        int size = cursor.getCount();
        cursor.close();

        if (size > 0) {
            LogUtils.e(TAG, "缓存存在");
            return true;
        }
        LogUtils.e(TAG, "缓存不存在");
        return false;
    }

    /**
     * Builds a Programme from the first matching row only and returns null when no row matches.
     * getProgramme runs while the cursor is still open, before it is closed.
     */
    public static Programme get(int programmeId) {
        FMDatabase db = getFMDatabase();
        String sql = "SELECT * FROM SongListCache WHERE id = " + programmeId;
        Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[0]);
        Programme programme = null;
        if (cursor.moveToFirst()) {
            programme = getProgramme(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (cursor.getCount() == 0) {
            LogUtils.e(TAG, "当前缓存不存在，返回null");
            return null;
        } else {
            LogUtils.e(TAG, "当前缓存存在, 成功返回");
            return programme;
        }
    }

    /**
     * Reads the row the cursor currently points at by column name, so the caller must already have
     * moved the cursor. Only songIds is filled, not songs; the song objects are fetched separately
     * through SongCacheHelper. Text that insert or update turned from null into "" comes back as
     * "", and any stored flag value other than 1 reads as false.
     */
    private static Programme getProgramme(Cursor cursor) {
        Programme programme = null;
        if (cursor != null) {
            programme = new Programme();
            programme.id = cursor.getInt(cursor.getColumnIndex("id"));
            programme.description = cursor.getString(cursor.getColumnIndex("description"));
            programme.collectedCount = cursor.getInt(cursor.getColumnIndex("collected_count"));

            Creator creator = new Creator();
            creator.id = cursor.getString(cursor.getColumnIndex("creator_id"));
            creator.url = cursor.getString(cursor.getColumnIndex("creator_url"));
            creator.name = cursor.getString(cursor.getColumnIndex("creator_name"));
            creator.picture = cursor.getString(cursor.getColumnIndex("creator_picture"));
            programme.creator = creator;

            programme.createdTime = cursor.getString(cursor.getColumnIndex("created_time"));
            programme.recReason = cursor.getString(cursor.getColumnIndex("rec_reason"));
            programme.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            programme.canCollect = cursor.getInt(cursor.getColumnIndex("can_collect")) == 1;
            programme.canPlay = cursor.getInt(cursor.getColumnIndex("can_play")) == 1;
            programme.count = cursor.getInt(cursor.getColumnIndex("count"));
            programme.songsCount = cursor.getInt(cursor.getColumnIndex("songs_count"));
            programme.title = cursor.getString(cursor.getColumnIndex("title"));
            programme.cover = cursor.getString(cursor.getColumnIndex("cover"));
            programme.isCollected = cursor.getInt(cursor.getColumnIndex("is_collected")) == 1;
            programme.showHidden = cursor.getInt(cursor.getColumnIndex("show_hidden")) == 1;
            programme.type = cursor.getInt(cursor.getColumnIndex("type"));
            programme.updatedTime = cursor.getString(cursor.getColumnIndex("updated_time"));
            programme.brandLogo = cursor.getString(cursor.getColumnIndex("brand_logo"));
            programme.brandBgLeft = cursor.getString(cursor.getColumnIndex("brand_bg_left"));
            programme.brandBgRight = cursor.getString(cursor.getColumnIndex("brand_bg_right"));

            programme.songIds = getIdList(cursor.getString(cursor.getColumnIndex("song_ids")));
            programme.offline = cursor.getInt(cursor.getColumnIndex("offline"));
            programme.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        }
        return programme;
    }

    /**
     * Removes only the programme row. The songs listed in its song_ids stay in the song cache.
     */
    public static void delete(int programmeId) {
        getFMDatabase().getReadableDatabase().execSQL("DELETE FROM SongListCache WHERE id = " + programmeId);
        LogUtils.e(TAG, "删除缓存" + programmeId);

    }

    /**
     * Empties the whole programme table in one statement; the song cache and the search tables are
     * left untouched.
     */
    public static void clear() {
        getFMDatabase().getWritableDatabase().execSQL("DELETE FROM " + "SongListCache");
        LogUtils.e(TAG, "清空所有缓存");
    }

    /**
     * Fixed ids for built-in lists. getOfflineProgrammes excludes the share and red-heart ids, so
     * the all-song and personal ids can still appear among offline lists if their rows are flagged
     * offline.
     */
    public static final int SONG_LIST_ID_RED_HEART = 111;
    public static final int SONG_LIST_ID_SHARE = 112;
    public static final int SONG_LIST_ID_ALL_SONG = 113;
    public static final int SONG_LIST_ID_PERSONAL_MHZ = 114;

    // 获取所有离线电台
    public static List<Programme> getOfflineProgrammes() {
        List<Programme> programmeList = new ArrayList<Programme>();
        // Builds "SELECT * FROM SongListCache  WHERE offline = 1 AND id <> 112 AND id <> 111 ORDER
        // BY update_time DESC", which returns the newest-written offline lists first.
        String sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append("SongListCache")
                .append("  WHERE ")
                .append("offline")
                .append(" = ").append(1)
                .append(" AND ")
                .append("id")
                .append(" <> ")
                .append(SONG_LIST_ID_SHARE)
                .append(" AND ")
                .append("id")
                .append(" <> ")
                .append(SONG_LIST_ID_RED_HEART)
                .append(" ORDER BY ")
                .append("update_time")
                .append(" DESC").toString();
        Cursor cursor = getFMDatabase().getWritableDatabase().rawQuery(sql, new String[0]);

        // Walks every row in order. The list is returned empty, never null, when nothing matches.
        if (!cursor.isClosed() && cursor.getCount() > 0) {
            new HashMap<String, String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                programmeList.add(getProgramme(cursor));
                cursor.moveToNext();
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (cursor.getCount() == 0) {
            LogUtils.e(TAG, "当前缓存不存在，返回null");
            return programmeList;
        } else {
            LogUtils.e(TAG, "当前缓存存在, 成功返回");
            return programmeList;
        }
    }

    /**
     * Walks every row of the given query and overwrites programme each time, so the result is the
     * last row, or null if the query returns none.
     */
    private static Programme getProgrammeBySql(String sql) {
        Cursor cursor = getFMDatabase().getWritableDatabase().rawQuery(sql, new String[0]);
        Programme programme = null;
        if (!cursor.isClosed() && cursor.getCount() > 0) {
            new HashMap<String, String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                programme = getProgramme(cursor);
                cursor.moveToNext();
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (cursor.getCount() == 0) {
            LogUtils.e(TAG, "当前缓存不存在，返回null");
            return programme;
        } else {
            LogUtils.e(TAG, "当前缓存存在, 成功返回");
            return programme;
        }
    }

    /**
     * Returns the programme's songs that SongCacheHelper counts as offline, or null when the
     * programme or its song ids are missing.
     */
    public static List<OfflineSong> getOfflineSongsByProgrammeId(int programmeId) {
        return getSongsByProgrammeId(programmeId, true);
    }

    /**
     * Same lookup as getOfflineSongsByProgrammeId, but returns the songs that SongCacheHelper
     * counts as not offline.
     */
    public static List<OfflineSong> getUnOfflineSongsByProgrammeId(int programmeId) {
        return getSongsByProgrammeId(programmeId, false);
    }

    /**
     * Runs isExist and then get, which is two queries for the same row. It returns null both when
     * the programme is absent and when it has no song ids, so callers cannot tell the two cases
     * apart. Filtering by offline state is left to SongCacheHelper.
     */
    private static List<OfflineSong> getSongsByProgrammeId(int programmeId, boolean offline) {
        if (!isExist(programmeId)) {
            return null;
        }
        Programme programme = get(programmeId);


        if (programme != null) {
            List<String> songIds = programme.songIds;
            LogUtils.e(TAG, "**********:" + programmeId + ":songIds:" + songIds);
            if (songIds != null && !songIds.isEmpty()) {
                return offline ? SongCacheHelper.getOfflineSongsById(songIds) : SongCacheHelper.getUnOfflineSongsById(songIds);
            }
        }

        return null;
    }

    /**
     * Same path as the private overload but without an offline filter, returning every cached song
     * listed in song_ids.
     */
    public static List<OfflineSong> getSongsByProgrammeId(int programmeId) {
        if (!isExist(programmeId)) {
            return null;
        }
        Programme programme = get(programmeId);


        if (programme != null) {
            List<String> songIds = programme.songIds;
            if (songIds != null && !songIds.isEmpty()) {
                return SongCacheHelper.getSongsById(songIds);
            }
        }

        return null;
    }

    /**
     * Songs are written before the programme row. programme.songs is read before any null check,
     * so a null programme throws NullPointerException here.
     */
    public static void insertOrUpdateCache(Programme programme, boolean isRedHeart) {
        if (programme.songs != null && !programme.songs.isEmpty()) {
            insertOrUpdateSongs(programme.songs);
        }
        insertOrUpdateProgramme(programme, isRedHeart);
    }

    /**
     * Parses each id as an int, so a non-numeric id throws NumberFormatException and stops the
     * remaining deletions. Only song cache rows are removed; no programme's song_ids is changed.
     */
    public static void deleteRedHeartCacheSongs(List<String> uncheckList) {
        if (uncheckList != null && !uncheckList.isEmpty()) {
            for (String id : uncheckList) {
                SongCacheHelper.delete(Integer.parseInt(id));
            }
        }
    }

    /**
     * Splits incoming songs into those already cached, which are updated, and new ones, which are
     * inserted, in both the main song table and the search index.
     */
    public static void insertOrUpdateSongs(List<OfflineSong> songs) {
        if (songs != null && !songs.isEmpty()) {
            int size = songs.size();
            List<String> songIds = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                songIds.add(songs.get(i).sid);
            }

            // Loads the cached copies of every incoming sid, keyed by sid, next to a map of the
            // incoming songs.
            Map<String, OfflineSong> cacheSongs = SongDataTypeConverter.songListToSongMap(SongCacheHelper.getSongsById(songIds));
            Map<String, OfflineSong> serverSongs = SongDataTypeConverter.songListToSongMap(songs);
            List<OfflineSong> songToUpdate = new ArrayList<OfflineSong>();
            // Moves cached entries out of serverSongs into songToUpdate. Afterwards serverSongs
            // holds only new songs: for incoming sids 1, 2, 3 with 2 cached, songToUpdate is [2]
            // and serverSongs is {1, 3}.
            Iterator<Map.Entry<String, OfflineSong>> iterator = serverSongs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, OfflineSong> entry = iterator.next();
                String sid = entry.getKey();

                if (cacheSongs.containsKey(sid)) {
                    iterator.remove();
                    songToUpdate.add(entry.getValue());
                }
            }

            // Copies download state, song type, sizes and local file path from the cached copy, so
            // writing server data over a cached song does not lose its local download progress.
            for (OfflineSong song : songToUpdate) {
                if (cacheSongs.containsKey(song.sid)) {
                    OfflineSong cacheSong = cacheSongs.get(song.sid);
                    song.state = cacheSong.state;
                    song.songType = cacheSong.songType;
                    song.downloadSize = cacheSong.downloadSize;
                    song.totalSize = cacheSong.totalSize;
                    song.localUrl = cacheSong.localUrl;
                }
            }


            // The search index is written on a background task, while the main-table writes below
            // run on the calling thread. The task receives the same list and map objects, already
            // split and carrying the copied local fields.
            new InsertOrUpdateSongSearchTask(songToUpdate, serverSongs).execute();

            SongCacheHelper.updateMulti(songToUpdate, false);
            // Only songs that were absent from the cache at lookup time remain in serverSongs
            // here.
            SongCacheHelper.insertMultiIfNotExist(SongDataTypeConverter.songMapToSongList(serverSongs));
        }
    }


    /**
     * New programmes are inserted. An existing red-heart row is overwritten as given. For an
     * existing common row, offline is forced to 1 on the caller's object when the stored row
     * already had it, so refreshing a list from the server cannot clear its offline flag.
     */
    private static void insertOrUpdateProgramme(Programme programme, boolean isRedHeart) {
        if (programme != null) {
            if (isExist(programme.id)) {
                if (isRedHeart) {
                    updateRedHeartProgramme(programme);
                } else {
                    if (isProgrammeOffline(programme.id)) {
                        LogUtils.e(TAG, "insertOrUpdateProgramme()-> programme has offline true");
                        programme.offline = 1;
                    } else {
                        LogUtils.e(TAG, "insertOrUpdateProgramme()-> programme has offline false");
                    }
                    updateCommonProgramme(programme);
                }
            } else {
                if (isRedHeart) {
                    insertRedHeartProgramme(programme);
                } else {
                    insertCommonProgramme(programme);
                }
            }
        }
    }


    /**
     * Loads the full row just to read its offline flag; a missing row counts as not offline.
     */
    private static boolean isProgrammeOffline(int programmeId) {
        Programme programme = ProgrammeCacheHelper.get(programmeId);
        return programme != null && programme.offline == 1;
    }

    /**
     * Background SafeAsyncTask that mirrors a song merge into the search index. call() first
     * updates entries for songs already cached, then inserts the new ones from allSongMap.
     */
    private static class InsertOrUpdateSongSearchTask extends SafeAsyncTask<Void> {
        private Map<String, OfflineSong> allSongMap;
        private List<OfflineSong> songToUpdate;

        public InsertOrUpdateSongSearchTask(List<OfflineSong> songToUpdate, Map<String, OfflineSong> allSongMap) {
            this.allSongMap = allSongMap;
            this.songToUpdate = songToUpdate;
        }

        @Override
        public Void call() throws Exception {
            SongCacheSearchHelper.updateMulti(SongCacheHelper.convertSearchOfflineSongs(songToUpdate));
            SongCacheSearchHelper.insertMultiIfNotExist(SongDataTypeConverter.songMapToSearchSongList(allSongMap));
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            e.printStackTrace();
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            super.onSuccess(v);
        }
    }

}
