/*
 * Converts song models to and from database rows. The ToValues methods build ContentValues for
 * inserts and updates, each layering extra columns on songToValues. The FromCursor methods read a
 * cursor row by column position, so the cursor must come from a query whose projection has the
 * matching order. The projections grow by prefix: positions 0 to 10 are shared, the offline ones
 * add 11 to 17, and the heart and programme ones add one column at 18.
 */
package com.talderex.radio.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.fragment.local.LocalSong;

public class DBUtils {
    /**
     * Order matters: songFromCursor reads positions 0 to 10 of this list by index.
     */
    public static final String[] SONG_PROJECTION = {
            "sid",
            "ssid",
            "update_time",
            "artist",
            "album_title",
            "title",
            "like",
            "picture",
            "url",
            "aid",
            "kbps",
    };

    /**
     * Appends local_url through alert_msg at positions 11 to 17, the columns offlineSongFromCursor
     * reads.
     */
    public static final String[] OFFLINE_PROJECTION = {
            "sid",
            "ssid",
            "update_time",
            "artist",
            "album_title",
            "title",
            "like",
            "picture",
            "url",
            "aid",
            "kbps",
            "local_url",
            "download_size",
            "total_size",
            "state",
            "status",
            "comment",
            "alert_msg"
    };

    /**
     * Same as OFFLINE_PROJECTION plus play_list at position 18.
     */
    public static final String[] PROGRAMME_SONG_PROJECTION = {
            "sid",
            "ssid",
            "update_time",
            "artist",
            "album_title",
            "title",
            "like",
            "picture",
            "url",
            "aid",
            "kbps",
            "local_url",
            "download_size",
            "total_size",
            "state",
            "status",
            "comment",
            "alert_msg",
            "play_list",
    };

    /**
     * Same as OFFLINE_PROJECTION plus song_weight at position 18, which offlineHeartSongFromCursor
     * reads as the weight.
     */
    public static final String[] OFFLINE_HEART_PROJECTION = {
            "sid",
            "ssid",
            "update_time",
            "artist",
            "album_title",
            "title",
            "like",
            "picture",
            "url",
            "aid",
            "kbps",
            "local_url",
            "download_size",
            "total_size",
            "state",
            "status",
            "comment",
            "alert_msg",
            "song_weight",
    };

    public static final String PLAY_LIST = "play_list";
    public static final String SONG_WEIGHT = "song_weight";

    /**
     * Writes every column of the base song layout in LocalSongEntry except _id, including ones no
     * projection reads such as album, company and length; comment is stored as an empty string
     * whenever itemInfo or its comment is null or empty, so this path never writes a null comment.
     */
    public static ContentValues songToValues(Songs.Song song) {
        ContentValues values = new ContentValues();
        values.put("sid", song.sid);
        values.put("ssid", song.ssid);
        values.put("aid", song.aid);
        values.put("title", song.title);
        values.put("album", song.album);
        values.put("picture", song.picture);
        values.put("artist", song.artist);
        values.put("url", song.url);
        values.put("company", song.company);
        values.put("rating_avg", song.ratingAvg);
        values.put("length", song.length);
        values.put("sub_type", song.subtype);
        values.put("public_time", song.publicTime);
        values.put("kbps", song.kbps);
        values.put("album_title", song.albumtitle);
        values.put("like", song.like);
        values.put("offline", song.offline);
        values.put("update_time", song.updateTime);
        values.put("status", song.status);
        if (song.itemInfo != null && song.itemInfo.comment != null
                && !song.itemInfo.comment.isEmpty()) {
            values.put("comment", song.itemInfo.comment);
        } else {
            values.put("comment", "");
        }
        values.put("alert_msg", song.alertMessage);

        return values;
    }

    /**
     * Fills an existing object so the subclass readers can share it; update_time at position 2 is
     * read as a long and like at position 6 as an int.
     */
    private static void songFromCursor(Songs.Song song, Cursor cursor) {
        song.sid = cursor.getString(0);
        song.ssid = cursor.getString(1);
        song.updateTime = cursor.getLong(2);
        song.artist = cursor.getString(3);
        song.albumtitle = cursor.getString(4);
        song.title = cursor.getString(5);
        song.like = cursor.getInt(6);
        song.picture = cursor.getString(7);
        song.url = cursor.getString(8);
        song.aid = cursor.getString(9);
        song.kbps = cursor.getString(10);
    }

    public static Songs.Song songFromCursor(Cursor cursor) {
        Songs.Song song = new Songs.Song();
        songFromCursor(song, cursor);
        return song;
    }

    /**
     * Assigns song.itemInfo.comment directly, so the OfflineSong must already carry a non-null
     * itemInfo.
     */
    private static void offlineSongFromCursor(OfflineSong song, Cursor cursor) {
        songFromCursor(song, cursor);
        song.localUrl = cursor.getString(11);
        song.downloadSize = cursor.getInt(12);
        song.totalSize = cursor.getInt(13);
        song.state = cursor.getInt(14);
        song.status = cursor.getInt(15);
        song.itemInfo.comment = cursor.getString(16);
        song.alertMessage = cursor.getString(17);
    }

    public static OfflineSong offlineSongFromCursor(Cursor cursor) {
        OfflineSong song = new OfflineSong();
        offlineSongFromCursor(song, cursor);
        return song;
    }

    public static OfflineHeartSong offlineHeartSongFromCursor(Cursor cursor) {
        OfflineHeartSong song = new OfflineHeartSong();
        offlineSongFromCursor(song, cursor);
        // song_weight is the last column of OFFLINE_HEART_PROJECTION
        song.weight = cursor.getInt(18);
        return song;
    }

    /**
     * Positions 11 and 12 are the local song id and then the local album id, matching
     * LocalSongEntry.PROJECTION rather than the offline projections.
     */
    public static LocalSong localSongFromCursor(Cursor cursor) {
        LocalSong localSong = new LocalSong();
        songFromCursor(localSong, cursor);

        localSong.localSongId = cursor.getLong(11);
        localSong.localAlbumId = cursor.getLong(12);

        return localSong;
    }

    /**
     * Adds no song_weight, so an update built from these values leaves a heart row's stored weight
     * unchanged.
     */
    public static ContentValues offlineSongToValues(OfflineSong song) {
        ContentValues values = songToValues(song);
        values.put("local_url", song.localUrl);
        values.put("download_size", song.downloadSize);
        values.put("total_size", song.totalSize);
        values.put("state", song.state);
        return values;
    }

    /**
     * Every call sets the weight to 500, so these values suit new rows; an update built from them
     * would reset a stored weight.
     */
    public static ContentValues offlineSongToHeartValues(OfflineSong song) {
        ContentValues values = offlineSongToValues(song);
        // initial weight of a newly stored heart song
        values.put(SONG_WEIGHT, 500);
        return values;
    }

    public static ContentValues localSongToValues(LocalSong song) {
        ContentValues values = songToValues(song);
        values.put(LocalSongColumn.LOCAL_SONG_ID, song.localSongId);
        values.put(LocalSongColumn.LOCAL_ALBUM_ID, song.localAlbumId);
        return values;
    }
}
