/*
 * A record for one offline song: the API song, kept as JSON, plus download progress and listening
 * counts. It moves between three forms: database rows (the cursor constructor and
 * getContentValues), Parcels, and live objects. played, liked, unliked and skipped each adjust the
 * weight and stamp the operation and modification time. isLowWeight compares the weight against a
 * threshold derived from the step constants. updateCount copies only the counting fields from
 * another record of the same song, so download state stays with this object.
 */
package com.talderex.radio.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talderex.fm.model.Songs;

/**
 * One song of the older offline store: the song as the API gave it (kept as JSON in song_data),
 * where and how far its file was downloaded, and how it was received (plays, likes, skips,
 * bans), from which its weight follows. New songs start at weight 1000 (the value that
 * resetting the weights restores); heavier songs are played first, and light ones go first when
 * space runs out.
 */
public class SongInfo implements Parcelable {

    public static final float DEFAULT_WEIGHT = 1000f;
    private static final float LIKE_WEIGHT = 200f;
    private static final float SKIP_WEIGHT = 100f;
    private static final float PLAY_WEIGHT = 20f;
    /**
     * Works out to 1000 - 2 × 100 = 800. Two skips from the default reach exactly 800, which is
     * not low because isLowWeight uses a strict comparison. One more play gives 780, which is low.
     */
    private static final float LOW_WEIGHT = DEFAULT_WEIGHT - SKIP_WEIGHT * 2;

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private Songs.Song song;
    private String songId;
    private String path;
    private int state;
    private int quality;
    private long totalSize;
    private long downloadSize;
    private boolean cached;
    private boolean offline;
    private int likeCount;
    private int banCount;
    private int playCount;
    private int skipCount;
    private float weight = DEFAULT_WEIGHT;
    private long lastPlayed;
    private long lastModified;
    private String lastOp;

    public SongInfo(Songs.Song song) {
        this.song = song;
        this.songId = song.sid;
        this.lastModified = System.currentTimeMillis();
        try {
            // A null or non-numeric kbps throws NumberFormatException, a RuntimeException, and
            // leaves quality at 0.
            this.quality = Integer.parseInt(song.kbps);
        } catch (RuntimeException e) {
            this.quality = 0;
        }
    }

    /**
     * A row of the offline_songs table.
     */
    public SongInfo(Cursor cursor) {
        // Each column goes through the lookup helpers, so a table missing a column still loads,
        // with null or 0 in that field.
        song = GSON.fromJson(string(cursor, "song_data"), Songs.Song.class);
        songId = string(cursor, "song_id");
        path = string(cursor, "path");
        state = integer(cursor, "state");
        quality = integer(cursor, "quality");
        totalSize = longValue(cursor, "total_size");
        downloadSize = longValue(cursor, "download_size");
        cached = integer(cursor, "cached") != 0;
        offline = integer(cursor, "offline") != 0;
        likeCount = integer(cursor, "like_count");
        banCount = integer(cursor, "ban_count");
        playCount = integer(cursor, "play_count");
        skipCount = integer(cursor, "skip_count");
        int col = cursor.getColumnIndex("weight");
        // NULL and a missing column are checked separately because getFloat on a NULL gives 0.
        // That would make a song far below the low threshold instead of starting at the default.
        weight = col < 0 || cursor.isNull(col) ? DEFAULT_WEIGHT : cursor.getFloat(col);
        lastPlayed = longValue(cursor, "last_played");
        lastModified = longValue(cursor, "last_modified");
        lastOp = string(cursor, "last_op");
    }

    /**
     * getColumnIndex returns -1 for an absent column; these three helpers turn that into null or 0
     * instead of reading a bad index.
     */
    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getInt(i);
    }

    private static long longValue(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getLong(i);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The keys here must match the names read by the cursor constructor; a new field needs
        // both, plus the two Parcel methods.
        values.put("song_data", GSON.toJson(song));
        values.put("song_id", songId);
        values.put("path", path);
        values.put("state", state);
        values.put("quality", quality);
        values.put("total_size", totalSize);
        values.put("download_size", downloadSize);
        values.put("cached", cached ? 1 : 0);
        values.put("offline", offline ? 1 : 0);
        values.put("like_count", likeCount);
        values.put("ban_count", banCount);
        values.put("play_count", playCount);
        values.put("skip_count", skipCount);
        values.put("weight", weight);
        values.put("last_played", lastPlayed);
        values.put("last_modified", lastModified);
        values.put("last_op", lastOp);
        return values;
    }

    /**
     * Weights have no floor or ceiling, so repeated operations can push them below zero or above
     * any value. Each operation stores its single-letter code as lastOp and refreshes
     * lastModified.
     */
    private void operated(String op, float weightChange) {
        weight += weightChange;
        lastOp = op;
        lastModified = System.currentTimeMillis();
    }

    public void played() {
        playCount++;
        lastPlayed = System.currentTimeMillis();
        // Each play costs 20. From 1000, ten plays give 800 (not yet low) and eleven give 780
        // (low).
        operated("p", -PLAY_WEIGHT);
    }

    public void liked() {
        likeCount++;
        operated("r", LIKE_WEIGHT);
    }

    public void unliked() {
        // The count stops at zero, but the 200 is subtracted from the weight in every case.
        if (likeCount > 0) {
            likeCount--;
        }
        operated("u", -LIKE_WEIGHT);
    }

    public void skipped() {
        skipCount++;
        operated("s", -SKIP_WEIGHT);
    }

    /** Takes the counts and the last operation of the same song's newer record. */
    public void updateCount(SongInfo info) {
        // The song data, id, path, state, quality, sizes and the cached and offline flags are not
        // copied; they stay this object's own.
        likeCount = info.likeCount;
        banCount = info.banCount;
        playCount = info.playCount;
        skipCount = info.skipCount;
        weight = info.weight;
        lastPlayed = info.lastPlayed;
        lastModified = info.lastModified;
        lastOp = info.lastOp;
    }

    public boolean isPlayed() {
        return playCount > 0;
    }

    public boolean isLowWeight() {
        return weight < LOW_WEIGHT;
    }

    public Songs.Song getSong() {
        return song;
    }

    public String getSongId() {
        return songId;
    }

    public String getSSID() {
        return song == null ? null : song.ssid;
    }

    public String getSongUrl() {
        return song == null ? null : song.url;
    }

    public String getSongName() {
        return song == null ? null : song.title;
    }

    public String getAlbumName() {
        return song == null ? null : song.albumtitle;
    }

    public String getArtistName() {
        return song == null ? null : song.artist;
    }

    public String getPicture() {
        return song == null ? null : song.picture;
    }

    /** The cover in the given size (see Songs.Song.pictureUrl(int)). */
    public String getPicture(int quality) {
        return song == null ? null : song.pictureUrl(quality);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public float getWeight() {
        return weight;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    /**
     * One line for the logs.
     */
    public String getInfo() {
        return "[" + songId + "] " + getArtistName() + " - " + getSongName() + " weight=" + weight
                + " played=" + playCount + " liked=" + likeCount + " skipped=" + skipCount
                + " state=" + state + " cached=" + cached + " size=" + downloadSize + "/" + totalSize
                + " path=" + path;
    }

    @Override
    public String toString() {
        return getInfo();
    }

    protected SongInfo(Parcel in) {
        // The read order must match writeToParcel field for field. The song is read with its own
        // class's loader because writeParcelable records its class.
        song = in.readParcelable(Songs.Song.class.getClassLoader());
        songId = in.readString();
        path = in.readString();
        state = in.readInt();
        quality = in.readInt();
        totalSize = in.readLong();
        downloadSize = in.readLong();
        cached = in.readInt() != 0;
        offline = in.readInt() != 0;
        likeCount = in.readInt();
        banCount = in.readInt();
        playCount = in.readInt();
        skipCount = in.readInt();
        weight = in.readFloat();
        lastPlayed = in.readLong();
        lastModified = in.readLong();
        lastOp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new or reordered field here needs the same change in the Parcel constructor, or every
        // later field is read into the wrong place.
        dest.writeParcelable(song, flags);
        dest.writeString(songId);
        dest.writeString(path);
        dest.writeInt(state);
        dest.writeInt(quality);
        dest.writeLong(totalSize);
        dest.writeLong(downloadSize);
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(offline ? 1 : 0);
        dest.writeInt(likeCount);
        dest.writeInt(banCount);
        dest.writeInt(playCount);
        dest.writeInt(skipCount);
        dest.writeFloat(weight);
        dest.writeLong(lastPlayed);
        dest.writeLong(lastModified);
        dest.writeString(lastOp);
    }

    @Override
    public int describeContents() {
        // Nothing in the Parcel needs special handling such as file descriptors, so no flags are
        // reported.
        return 0;
    }

    /**
     * Android uses this when rebuilding SongInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
