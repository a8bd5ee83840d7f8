/*
 * A song record that extends the API song with a media store song id and album id, both -1 until a
 * caller sets them. It can be built from an API song by copying that song's fields. It is
 * parcelled by writing the parent's fields, then title, album, artist and the two ids, in an order
 * the reading constructor mirrors. Equality and hashing use title and artist, while ordering uses
 * title alone.
 */
package com.talderex.radio.ui.fragment.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talderex.radio.apimodel.Songs;

public class LocalSong extends Songs.Song implements Comparable {
    public static Parcelable.Creator<LocalSong> CREATOR = new Parcelable.Creator<LocalSong>() {
        @Override
        public LocalSong createFromParcel(Parcel source) {
            return new LocalSong(source);
        }

        @Override
        public LocalSong[] newArray(int size) {
            return new LocalSong[size];
        }
    };
    /**
     * -1 means no media store row is linked yet; the album id below follows the same rule.
     */
    public long localSongId = -1;
    public long localAlbumId = -1;

    public LocalSong() {
        super();
        this.localAlbumId = -1;
        this.localSongId = -1;
    }

    /**
     * updateFromSong leaves the ids alone, so they are reset here; a copied song has no local link
     * until the caller sets both ids, as MatchRemoteLoader does.
     */
    public LocalSong(Songs.Song song) {
        updateFromSong(song);
        this.localAlbumId = -1;
        this.localSongId = -1;
    }

    /**
     * Copies only the API fields, so the two local ids keep whatever values this object already
     * had.
     */
    public void updateFromSong(Songs.Song song) {
        this.sid = song.sid;
        this.ssid = song.ssid;
        this.album = song.album;
        this.picture = song.picture;
        this.artist = song.artist;
        this.title = song.title;
        this.url = song.url;
        this.company = song.company;
        this.ratingAvg = song.ratingAvg;
        this.length = song.length;
        this.like = song.like;
        this.publicTime = song.publicTime;
        this.subtype = song.subtype;
        this.aid = song.aid;
        this.kbps = song.kbps;
        this.albumtitle = song.albumtitle;
        this.updateTime = song.updateTime;
    }

    /**
     * Reads must follow the same order as writeToParcel: the parent's fields, then three strings,
     * then the two longs. The title, album and artist read here replace any values the parent
     * constructor set for those fields.
     */
    private LocalSong(Parcel source) {
        super(source);
        title = source.readString();
        album = source.readString();
        artist = source.readString();
        localSongId = source.readLong();
        localAlbumId = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(localSongId);
        dest.writeLong(localAlbumId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal songs hash alike; with a null title and a
        // null artist the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((artist == null) ? 0 : artist.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        if (obj instanceof LocalSong) {
            LocalSong other = (LocalSong) obj;
            if (!TextUtils.equals(title, other.title)
                    || !TextUtils.equals(artist, other.artist))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Orders by title only, so a title tie returns 0 even when artists differ and equals is false.
     * A null title on this side returns -1 even if the other title is also null. A null argument
     * returns 1, and any object that is not a LocalSong returns -1.
     */
    @Override
    public int compareTo(Object another) {
        if (this == another)
            return 0;
        if (another == null)
            return 1;
        if (another instanceof LocalSong) {
            LocalSong entry = (LocalSong) another;
            if (title == null)
                return -1;
            if (entry.title == null)
                return 1;
            return title.compareTo(entry.title);
        } else {
            return -1;
        }
    }
}
