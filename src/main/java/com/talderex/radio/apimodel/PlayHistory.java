/*
 * Models a page of play history: a played count, a total, and a list of songs, with Gson mapping
 * played_num onto playedNum. Flattening to an Android Parcel writes the two counts and then the
 * list, and the private constructor reads them back in that order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlayHistory extends JData {

    @Expose
    @SerializedName ("played_num")
    public int playedNum;

    @Expose
    public int total;

    @Expose
    public List<Songs.Song> songs;


    public PlayHistory() {

    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.playedNum);
        dest.writeInt(this.total);
        dest.writeList(this.songs);
    }

    private PlayHistory(Parcel in) {
        this.playedNum = in.readInt();
        this.total = in.readInt();
        // readList appends into the list it is given, so an empty list is created before the call.
        this.songs = new ArrayList<>();
        in.readList(this.songs, RecordSong.class.getClassLoader());
    }

    public static Parcelable.Creator<PlayHistory> CREATOR = new Parcelable.Creator<PlayHistory>() {
        @Override
        public PlayHistory createFromParcel(Parcel source) {
            return new PlayHistory(source);
        }

        @Override
        public PlayHistory[] newArray(int size) {
            return new PlayHistory[size];
        }
    };

    @Override
    public String toString() {
        return "RecordSongs {" +
                ", playedNum:" + playedNum +
                ", total:" + total +
                ", songs:" + songs +
                "}";
    }
}
