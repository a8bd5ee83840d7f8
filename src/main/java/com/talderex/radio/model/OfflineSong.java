/*
 * Song that also carries offline download data: state, local path, total and downloaded byte
 * counts, a song type and an offline time, all exposed to Gson. Each constructor fills the
 * inherited song fields from a different source and sets the download fields for that case. The
 * Parcel constructor, writeToParcel and CREATOR move the object through a Parcel, and clone copies
 * it through the parent's clone.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.apimodel.ItemInfo;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfflineSong extends Songs.Song implements Cloneable {

    @Expose
    public int state;//下载状态

    @Expose
    @SerializedName("local_url")
    public String localUrl = "";//离线路径

    @Expose
    @SerializedName("total_size")
    public long totalSize;//文件总大小

    @Expose
    @SerializedName("download_size")
    public long downloadSize;//已下载大小

    @Expose
    @SerializedName("song_type")
    public int songType;//0 为普通歌曲，1 为红心歌曲

    @Expose
    public long offlineTime;//离线时间

    /**
     * itemInfo is given an empty ItemInfo; the download fields keep their declared defaults.
     */
    public OfflineSong() {
        itemInfo = new ItemInfo();
    }

    /**
     * Copies the song's metadata and marks it as not yet downloaded: localUrl reset, offline flag,
     * state, both sizes, songType and offlineTime all 0.
     */
    public OfflineSong(Songs.Song song) {
        sid = song.sid;
        ssid = song.ssid;
        album = song.album;
        picture = song.picture;
        artist = song.artist;
        title = song.title;
        url = song.url;
        company = song.company;
        ratingAvg = song.ratingAvg;
        length = song.length;
        like = song.like;
        publicTime = song.publicTime;
        subtype = song.subtype;
        aid = song.aid;
        kbps = song.kbps;
        albumtitle = song.albumtitle;
        updateTime = song.updateTime;
        localUrl = "";
        offline = 0;
        state = 0;
        totalSize = 0L;
        downloadSize = 0L;
        status = song.status;
        // These assignments share references rather than copying: itemInfo, singers, release and
        // both source lists point to the same objects as the source song, so a change made through
        // one object shows in the other.
        itemInfo = song.itemInfo;
        alertMessage = song.alertMessage;
        this.songType = 0;
        offlineTime = 0L;
        singers = song.singers;
        release = song.release;
        partnerSources = song.partnerSources;
        allPlaySources = song.allPlaySources;
    }

    /**
     * Fills fields from SongRelateInfo getters and fixes the rest: company and ratingAvg cleared,
     * like set to 1, updateTime 0 and itemInfo left null, unlike the other constructors. release
     * and partnerSources are not assigned here.
     */
    public OfflineSong(SongRelateInfo songRelateInfo) {
        sid = songRelateInfo.getSid();
        ssid = songRelateInfo.getSsid();
        album = songRelateInfo.getAlbum();
        picture = songRelateInfo.getPicture();
        artist = songRelateInfo.getArtist();
        title = songRelateInfo.getTitle();
        url = songRelateInfo.getUrl();
        company = "";
        ratingAvg = 0;
        length = songRelateInfo.getLength();
        like = 1;
        publicTime = songRelateInfo.getPublicTime();
        subtype = songRelateInfo.getSubtype();
        aid = songRelateInfo.getAid();
        kbps = songRelateInfo.getKbps();
        albumtitle = songRelateInfo.getAlbumtitle();
        updateTime = 0L;
        localUrl = "";
        offline = 0;
        state = 0;
        totalSize = 0L;
        downloadSize = 0L;
        status = songRelateInfo.getStatus();
        itemInfo = null;
        alertMessage = songRelateInfo.getAlertMsg();
        this.songType = 0;
        offlineTime = 0L;
        singers = songRelateInfo.getSinger();
        allPlaySources = songRelateInfo.getAllPlaySources();
    }

    /**
     * Converts a heart song into an OfflineSong with songType 1, keeping its local path, offline
     * flag and byte counts; only state and offlineTime start over at 0, and weight is not carried
     * over.
     */
    public OfflineSong(OfflineHeartSong heartSong) {
        sid = heartSong.sid;
        ssid = heartSong.ssid;
        album = heartSong.album;
        picture = heartSong.picture;
        artist = heartSong.artist;
        title = heartSong.title;
        url = heartSong.url;
        company = heartSong.company;
        ratingAvg = heartSong.ratingAvg;
        length = heartSong.length;
        like = heartSong.like;
        publicTime = heartSong.publicTime;
        subtype = heartSong.subtype;
        aid = heartSong.aid;
        kbps = heartSong.kbps;
        albumtitle = heartSong.albumtitle;
        updateTime = heartSong.updateTime;
        localUrl = heartSong.localUrl;
        offline = heartSong.offline;
        state = 0;
        totalSize = heartSong.totalSize;
        downloadSize = heartSong.downloadSize;
        status = heartSong.status;
        itemInfo = heartSong.itemInfo;
        alertMessage = heartSong.alertMessage;
        this.songType = 1;
        offlineTime = 0L;
        singers = heartSong.singers;
        release = heartSong.release;
        partnerSources = heartSong.partnerSources;
        allPlaySources = heartSong.allPlaySources;
    }

    protected OfflineSong(Parcel in) {
        sid = in.readString();
        ssid = in.readString();
        album = in.readString();
        picture = in.readString();
        artist = in.readString();
        title = in.readString();
        url = in.readString();
        company = in.readString();
        ratingAvg = in.readFloat();
        length = in.readInt();
        like = in.readInt();
        publicTime = in.readString();
        subtype = in.readString();
        aid = in.readString();
        kbps = in.readString();
        albumtitle = in.readString();
        updateTime = in.readLong();
        localUrl = in.readString();
        offline = in.readInt();
        state = in.readInt();
        totalSize = in.readLong();
        downloadSize = in.readLong();
        status = in.readInt();
        itemInfo = in.readParcelable(ItemInfo.class.getClassLoader());
        alertMessage = in.readString();
        songType = in.readInt();
        offlineTime = in.readLong();
        release = in.readParcelable(Release.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's own fields go first, then this class writes each song and download field in
        // turn.
        super.writeToParcel(dest, flags);
        dest.writeString(sid);
        dest.writeString(ssid);
        dest.writeString(album);
        dest.writeString(picture);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(company);
        dest.writeFloat(ratingAvg);
        dest.writeInt(length);
        dest.writeInt(like);
        dest.writeString(publicTime);
        dest.writeString(subtype);
        dest.writeString(aid);
        dest.writeString(kbps);
        dest.writeString(albumtitle);
        dest.writeLong(updateTime);
        dest.writeString(localUrl);
        dest.writeInt(offline);
        dest.writeInt(state);
        dest.writeLong(totalSize);
        dest.writeLong(downloadSize);
        dest.writeInt(status);
        dest.writeParcelable(itemInfo, flags);
        dest.writeString(alertMessage);
        dest.writeInt(songType);
        dest.writeLong(offlineTime);
        dest.writeParcelable(release, flags);
    }

    /**
     * Reports 0, meaning no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR to rebuild an OfflineSong from a Parcel; newArray only allocates
     * and fills nothing.
     */
    public static Parcelable.Creator<OfflineSong> CREATOR = new Parcelable.Creator<OfflineSong>() {
        @Override
        public OfflineSong createFromParcel(Parcel source) {
            return new OfflineSong(source);
        }

        @Override
        public OfflineSong[] newArray(int size) {
            return new OfflineSong[size];
        }
    };

    @Override
    public String toString() {
        return new StringBuilder()
                .append("OfflineSongInfo {")
                .append(super.toString())
                .append(", downloadSize:")
                .append(downloadSize)
                .append(", totalSize:")
                .append(totalSize)
                .append(", localUrl:")
                .append(localUrl)
                .append(", offline:")
                .append(offline)
                .append(", state:")
                .append(state)
                .append(", songType:")
                .append(songType)
                .append(", offlineTime:")
                .append(offlineTime)
                .append(", songType:")
                .append(title)
                .append("}")
                .toString();
    }

    /**
     * Relies on the parent's clone; if that throws CloneNotSupportedException the stack trace is
     * printed and null is returned, so callers must check for null.
     */
    @Override
    public OfflineSong clone() {
        OfflineSong offlineSong = null;
        try {
            offlineSong = (OfflineSong) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return offlineSong;
    }
}
