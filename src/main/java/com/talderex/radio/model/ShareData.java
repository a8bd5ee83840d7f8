/*
 * Bundle of playlist, track, album and artist details passed between Android components as a
 * Parcelable, with every field optional. Unset values are marked by -1 for the playlist id, 0 for
 * its type and null for every string. The parcel constructor reads the eighteen fields in the same
 * order writeToParcel writes them, so a new field must go at the same position in both.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {
    /**
     * This Creator is the only way code outside the class reaches the private parcel constructor.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * -1 marks that no playlist has been set.
     */
    public int playListId       = -1;
    public int playListType     =  0;
    public String playListName  = null;

    public String sid           = null;
    public String ssid          = null;

    public String trackName     = null;
    public String trackCoverUrl = null;
    public String playListCover = null;

    public String trackUrl      = null;

    public String artistName    = null;
    public String albumId       = null;
    public String albumTitle    = null;

    public String threeSongInSongList = null;

    public String artistId      = null;
    public String avatar        = null;
    public String title         = null;
    public String url           = null;
    public String img           = null;

    /**
     * writeString and readString carry nulls through, so a field left unset before parceling comes
     * back null.
     */
    private ShareData(Parcel in) {
        playListId       = in.readInt();
        playListType     = in.readInt();
        playListName     = in.readString();
        sid              = in.readString();
        ssid             = in.readString();
        trackName        = in.readString();
        trackCoverUrl    = in.readString();
        playListCover    = in.readString();
        trackUrl         = in.readString();
        artistName       = in.readString();
        albumId          = in.readString();
        albumTitle       = in.readString();
        threeSongInSongList       = in.readString();
        // extra
        artistId         = in.readString();
        avatar           = in.readString();
        title            = in.readString();
        url              = in.readString();
        img              = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt   (playListId);
        dest.writeInt   (playListType);
        dest.writeString(playListName);
        dest.writeString(sid);
        dest.writeString(ssid);
        dest.writeString(trackName);
        dest.writeString(trackCoverUrl);
        dest.writeString(playListCover);
        dest.writeString(trackUrl);
        dest.writeString(artistName);
        dest.writeString(albumId);
        dest.writeString(albumTitle);
        dest.writeString(threeSongInSongList);

        // The trailing fields are written after the first thirteen, matching the constructor,
        // which reads them in the same final block.
        dest.writeString(artistId);
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(img);
    }

    @Override
    public String toString () {
        // playListId is formatted with %s, so it prints as its decimal value, for example -1 when
        // unset.
        return String.format("ShareData, { pid:%s\n, name:%s\n, sid:%s\n, ssid:%s\n, trackUrl:%s\n, trackName:%s\n, albumId:%s\n, albumTitle:%s\n, trackCover:%s\n, playListCover:%s\n, threeSongInSongList:%s\n", playListId, playListName, sid, ssid, trackUrl, trackName, albumId, albumTitle, trackCoverUrl, playListCover, threeSongInSongList)
                + String.format(", artistId:%s\n, avatar:%s\n, title:%s\n, url:%s\n, img:%s" , artistId, avatar, title, url, img);
    }

    /**
     * Leaves every field at its default; callers fill the public fields directly.
     */
    public ShareData () {}
}
