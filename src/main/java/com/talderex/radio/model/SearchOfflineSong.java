/*
 * Offline song record with extra search text. One constructor copies a fetched song's fields and
 * appends pinyin of the title and artist. The parcel constructor and writeToParcel carry the
 * record across Android parcels. A Parcel carries no field names, so reads must follow the same
 * order as the writes.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.apimodel.ItemInfo;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.annotations.SerializedName;

public class SearchOfflineSong extends OfflineSong {

    /**
     * Holds the title followed by its pinyin and is serialized by Gson under "pinyin_title", so
     * one substring match can hit either the characters or their romanization.
     */
    @SerializedName("pinyin_title")
    public String pinyinTitle;

    /**
     * Holds the artist followed by its pinyin, serialized under "pinyin_artist".
     */
    @SerializedName("pinyin_artist")
    public String pinyinArtist;

    public SearchOfflineSong(){

    }

    /**
     * Copies the song's catalog and playback fields. Download state (localUrl, offline, state,
     * totalSize, downloadSize, songType, offlineTime) is reset to empty or zero, so the record
     * starts as not downloaded.
     */
    public SearchOfflineSong(Songs.Song song){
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
        this.localUrl = "";
        this.offline = 0;
        this.state = 0;
        this.totalSize = 0;
        this.downloadSize = 0;
        this.status = song.status;
        this.itemInfo = song.itemInfo;
        this.alertMessage = song.alertMessage;
        this.songType = 0;
        this.offlineTime = 0;
        this.singers = song.singers;

        this.release = song.release;

        this.partnerSources = song.partnerSources;
        this.allPlaySources = song.allPlaySources;

        // Searchable text: original title/artist followed by their pinyin
        this.pinyinTitle = song.title + Pinyin.toPinyin(song.title, "");
        this.pinyinArtist = song.artist + Pinyin.toPinyin(song.artist, "");
    }

    /**
     * Android uses this Creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static Parcelable.Creator<SearchOfflineSong> CREATOR = new Parcelable.Creator<SearchOfflineSong>() {
        @Override
        public SearchOfflineSong createFromParcel(Parcel in) {
            return new SearchOfflineSong(in);
        }

        @Override
        public SearchOfflineSong[] newArray(int size) {
            return new SearchOfflineSong[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes this class's own fields, from sid through
     * pinyinArtist. Each Parcelable field is read with its own class loader so the nested type can
     * be instantiated.
     */
    protected SearchOfflineSong(Parcel in) {
        this.sid = in.readString();
        this.ssid = in.readString();
        this.album = in.readString();
        this.picture = in.readString();
        this.artist = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.company = in.readString();
        this.ratingAvg = in.readFloat();
        this.length = in.readInt();
        this.like = in.readInt();
        this.publicTime = in.readString();
        this.subtype = in.readString();
        this.aid = in.readString();
        this.kbps = in.readString();
        this.albumtitle = in.readString();
        this.updateTime = in.readLong();
        this.localUrl = in.readString();
        this.offline = in.readInt();
        this.state = in.readInt();
        this.totalSize = in.readLong();
        this.downloadSize = in.readLong();
        this.status = in.readInt();
        this.itemInfo = in.readParcelable(ItemInfo.class.getClassLoader());
        this.alertMessage = in.readString();
        this.songType = in.readInt();
        this.offlineTime = in.readLong();
        this.release = in.readParcelable(Release.class.getClassLoader());
        this.pinyinTitle = in.readString();
        this.pinyinArtist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // The two pinyin strings are written last, matching their last position in the reading
        // constructor.
        dest.writeString(pinyinTitle);
        dest.writeString(pinyinArtist);

    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
