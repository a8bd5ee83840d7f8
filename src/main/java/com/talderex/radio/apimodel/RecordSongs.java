/*
 * Wraps a list of RecordSong entries together with an int r and an int total as Gson reads them.
 * An Android Parcel carries them in the order int, list, int, through CREATOR and the private
 * constructor.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RecordSongs extends JData {

    public static final String USER_RECORD_LIKED = "liked";
    public static final String USER_RECORD_PLAYED = "played";
    public static final String USER_RECORD_BANNED = "banned";

    @Expose
    public int r;
    @Expose
    public List<RecordSong> songs;
    @Expose
    public int total;


    public RecordSongs() {
    }

    /**
     * writeList tags each RecordSong with its class name, so reading uses RecordSong's class
     * loader to reach RecordSong.CREATOR. A null songs list comes back empty because a fresh list
     * is created first.
     */
    private RecordSongs(Parcel in) {
        r = in.readInt();
        songs = new ArrayList<>();
        in.readList(songs, RecordSong.class.getClassLoader());
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(r);
        parcel.writeList(songs);
        parcel.writeInt(total);
    }

    public static Creator<RecordSongs> CREATOR = new Parcelable
            .Creator<RecordSongs>() {

        @Override
        public RecordSongs createFromParcel(Parcel in) {
            return new RecordSongs(in);
        }

        @Override
        public RecordSongs[] newArray(int size) {
            return new RecordSongs[size];
        }
    };

    @Override
    public String toString() {
        return "RecordSongs" + " " + "{" + ", " + "r:" + r + ", " + "songs:" + songs
                + ", " + "total:" + total + "}";
    }
}
