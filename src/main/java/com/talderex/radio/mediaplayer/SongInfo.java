/*
 * Track metadata that Gson can serialize through its @Expose fields and that travels between
 * components as a Parcelable. writeToParcel and readFromParcel handle the same eleven fields in
 * the same order; a field added to one must be added to the other in the same place, or every
 * later field is read from the wrong slot.
 */
package com.talderex.radio.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class SongInfo extends JData {
    @Expose
    public String url;
    @Expose
    public int channelId;
    @Expose
    public String trackName;
    @Expose
    public String albumName;
    @Expose
    public String coverUrl;
    @Expose
    public String artist;
    @Expose
    public String trackId;
    @Expose
    public String albumId;
    @Expose
    public String ssid;
    @Expose
    public boolean isLiked;
    @Expose
    public String channelName;

    public SongInfo(){

    }

    public SongInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Rebuilds instances through the Parcel constructor; Android requires this static field for
     * unparcelling.
     */
    public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>() {
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(channelId);
        dest.writeString(trackName);
        dest.writeString(albumName);
        dest.writeString(coverUrl);
        dest.writeString(artist);
        dest.writeString(trackId);
        dest.writeString(albumId);
        dest.writeString(ssid);
        // isLiked goes through a one-element boolean array, so the reader must call
        // readBooleanArray with a length-1 array to match.
        boolean[] temp = new boolean[1];
        temp[0] = isLiked;
        dest.writeBooleanArray(temp);
        dest.writeString(channelName);
    }

    private void readFromParcel(Parcel in) {
        url = in.readString();
        channelId = in.readInt();
        trackName = in.readString();
        albumName = in.readString();
        coverUrl = in.readString();
        artist = in.readString();
        trackId = in.readString();
        albumId = in.readString();
        ssid = in.readString();
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        isLiked = temp[0];
        channelName = in.readString();

    }
}
