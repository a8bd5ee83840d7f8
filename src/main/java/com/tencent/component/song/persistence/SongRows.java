/*
 * Maps one SongInfo to the 48 columns of the Song table and back. bind fills the positional
 * parameters of INSERT in the order of COLUMNS, and TagDao_Impl's insertion adapter uses both to
 * write rows. read rebuilds a SongInfo from the cursor's current row by column name, so it does
 * not depend on the order in which a query selects columns. Singers and file info are stored as
 * JSON text through Song's converters. Local file info is split over the last two columns, and
 * both are NULL when a song has none.
 */
package com.tencent.component.song.persistence;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.component.song.Song;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongType;

import java.util.Collections;

import dordara.paradox.data.store.model.LocalFileInfo;

/**
 * Writes a {@link SongInfo} into a row of the Song table and reads it back (singers and file info
 * as JSON).
 */
final class SongRows {
    /**
     * The order of names here is the parameter order of bind: index 1 is name, 44 is songKey and
     * 48 is localQuality. Adding or moving a column means renumbering bind and changing the
     * placeholders in INSERT to match.
     */
    static final String COLUMNS = "`name`,`albumId`,`albumMid`,`albumName`,`albumDisplayName`,`singers`,`mid`,`mediaMid`,`mvid`,`mvWatchId`,`mvWatchType`,`file`,`duration`,`volumeGain`,`volumePeak`,`volumeLra`,`tryBegin`,`tryEnd`,`belongCD`,`cdIndex`,`songSwitch`,`actionIcons`,`payPlay`,`payDownload`,`alert`,`msgId`,`msgPay`,`msgShare`,`msgFav`,`msgDownload`,`payTrackMonth`,`payTrackPrice`,`payAlbumPrice`,`payStatus`,`sosoUrl`,`docId`,`tryPlayStartTime`,`tryPlayEndTime`,`songFlag`,`lastModified`,`genre`,`trace`,`tjReport`,`songKey`,`songId`,`songType`,`localPath`,`localQuality`";
    /**
     * OR REPLACE makes SQLite delete a row that clashes on a unique or primary key before
     * inserting, so saving a song that is already stored overwrites it instead of failing.
     */
    static final String INSERT = "INSERT OR REPLACE INTO `Song` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private SongRows() {
    }

    /**
     * Strings that may be null go through here, so a missing value is stored as SQL NULL and str
     * in read returns it as null again.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Each index n receives the value of the n-th name in COLUMNS. Nullable strings use the helper
     * above; numbers are bound from primitives, so their columns are never NULL in rows written
     * here.
     */
    static void bind(SupportSQLiteStatement stmt, SongInfo s) {
        bindString(stmt, 1, s.getName());
        stmt.bindLong(2, s.getAlbumId());
        bindString(stmt, 3, s.getAlbumMid());
        bindString(stmt, 4, s.getAlbumName());
        bindString(stmt, 5, s.getAlbumDisplayName());
        // Singers and file are bound as the converters' JSON text, and read decodes them with the
        // matching fromJson.
        stmt.bindString(6, Song.SingerListConverter.toJson(s.getSingers()));
        bindString(stmt, 7, s.getMid());
        bindString(stmt, 8, s.getMediaMid());
        bindString(stmt, 9, s.getMvid());
        stmt.bindLong(10, s.getMvWatchId());
        stmt.bindLong(11, s.getMvWatchType());
        stmt.bindString(12, Song.FileInfoConverter.toJson(s.getFile()));
        stmt.bindLong(13, s.getDuration());
        stmt.bindDouble(14, s.getVolumeGain());
        stmt.bindDouble(15, s.getVolumePeak());
        stmt.bindDouble(16, s.getVolumeLra());
        stmt.bindLong(17, s.getTryBegin());
        stmt.bindLong(18, s.getTryEnd());
        stmt.bindLong(19, s.getBelongCD());
        bindString(stmt, 20, s.getCdIndex());
        stmt.bindLong(21, s.getSongSwitch());
        stmt.bindLong(22, s.getActionIcons());
        stmt.bindLong(23, s.getPayPlay());
        stmt.bindLong(24, s.getPayDownload());
        stmt.bindLong(25, s.getAlert());
        stmt.bindLong(26, s.getMsgId());
        stmt.bindLong(27, s.getMsgPay());
        stmt.bindLong(28, s.getMsgShare());
        stmt.bindLong(29, s.getMsgFav());
        stmt.bindLong(30, s.getMsgDownload());
        stmt.bindLong(31, s.getPayTrackMonth());
        stmt.bindLong(32, s.getPayTrackPrice());
        stmt.bindLong(33, s.getPayAlbumPrice());
        stmt.bindLong(34, s.getPayStatus());
        bindString(stmt, 35, s.getSosoUrl());
        bindString(stmt, 36, s.getDocId());
        stmt.bindLong(37, s.getTryPlayStartTime());
        stmt.bindLong(38, s.getTryPlayEndTime());
        stmt.bindLong(39, s.getSongFlag());
        stmt.bindLong(40, s.getLastModified());
        stmt.bindLong(41, s.getGenre());
        bindString(stmt, 42, s.getTrace());
        bindString(stmt, 43, s.getTjReport());
        // Key, id and type come from methods, not getters. Type is stored as its int value and
        // turned back by SongType.fromValue in read.
        stmt.bindLong(44, s.key());
        stmt.bindLong(45, s.id());
        stmt.bindLong(46, s.type().getValue());
        // Path and quality are written as a pair: no local info gives NULL in both columns, and
        // read then leaves local info unset.
        LocalFileInfo local = s.getLocalFileInfo();
        if (local == null) {
            stmt.bindNull(47);
            stmt.bindNull(48);
        } else {
            stmt.bindString(47, local.getLocalPath());
            stmt.bindLong(48, local.getLocalQuality());
        }
    }

    /**
     * Columns are looked up by name, so a cursor without the column fails at getColumnIndexOrThrow
     * instead of reading the wrong one. A SQL NULL comes back as null.
     */
    private static String str(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getString(i);
    }

    /**
     * Unlike str, this has no null check; it relies on bind never writing NULL into numeric
     * columns.
     */
    private static long lng(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static double dbl(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    /**
     * The song of the cursor's current row; its snapshot starts empty.
     */
    static SongInfo read(Cursor c) {
        // Key, id and type are constructor arguments, so they are read first; the setters below
        // fill in everything else.
        SongInfo s = new SongInfo(lng(c, "songKey"), lng(c, "songId"), SongType.fromValue(num(c, "songType")));
        s.setName(str(c, "name"));
        s.setAlbumId(lng(c, "albumId"));
        s.setAlbumMid(str(c, "albumMid"));
        s.setAlbumName(str(c, "albumName"));
        s.setAlbumDisplayName(str(c, "albumDisplayName"));
        s.setSingers(Song.SingerListConverter.fromJson(str(c, "singers")));
        s.setMid(str(c, "mid"));
        s.setMediaMid(str(c, "mediaMid"));
        s.setMvid(str(c, "mvid"));
        s.setMvWatchId(lng(c, "mvWatchId"));
        s.setMvWatchType(num(c, "mvWatchType"));
        s.setFile(Song.FileInfoConverter.fromJson(str(c, "file")));
        s.setDuration(lng(c, "duration"));
        s.setVolumeGain(dbl(c, "volumeGain"));
        s.setVolumePeak(dbl(c, "volumePeak"));
        s.setVolumeLra(dbl(c, "volumeLra"));
        s.setTryBegin(num(c, "tryBegin"));
        s.setTryEnd(num(c, "tryEnd"));
        s.setBelongCD(num(c, "belongCD"));
        s.setCdIndex(str(c, "cdIndex"));
        s.setSongSwitch(num(c, "songSwitch"));
        s.setActionIcons(num(c, "actionIcons"));
        s.setPayPlay(num(c, "payPlay"));
        s.setPayDownload(num(c, "payDownload"));
        s.setAlert(num(c, "alert"));
        s.setMsgId(lng(c, "msgId"));
        s.setMsgPay(num(c, "msgPay"));
        s.setMsgShare(num(c, "msgShare"));
        s.setMsgFav(num(c, "msgFav"));
        s.setMsgDownload(num(c, "msgDownload"));
        s.setPayTrackMonth(num(c, "payTrackMonth"));
        s.setPayTrackPrice(num(c, "payTrackPrice"));
        s.setPayAlbumPrice(num(c, "payAlbumPrice"));
        s.setPayStatus(num(c, "payStatus"));
        s.setSosoUrl(str(c, "sosoUrl"));
        s.setDocId(str(c, "docId"));
        s.setTryPlayStartTime(lng(c, "tryPlayStartTime"));
        s.setTryPlayEndTime(lng(c, "tryPlayEndTime"));
        s.setSongFlag(num(c, "songFlag"));
        s.setLastModified(lng(c, "lastModified"));
        s.setGenre(num(c, "genre"));
        s.setTrace(str(c, "trace"));
        s.setTjReport(str(c, "tjReport"));
        // Local info is rebuilt only when localPath is set. A NULL quality next to a path becomes
        // 0; for example, path "a.mp3" with a NULL quality gives quality 0.
        String localPath = str(c, "localPath");
        int q = c.getColumnIndexOrThrow("localQuality");
        if (localPath != null) {
            s.setLocalFileInfo(new LocalFileInfo(localPath, c.isNull(q) ? 0 : c.getInt(q)));
        }
        s.setSnapshot(Collections.<String>emptySet());
        return s;
    }
}
