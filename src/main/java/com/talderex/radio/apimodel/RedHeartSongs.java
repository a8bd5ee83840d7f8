/*
 * Holds a list of OfflineSong entries that Gson fills, and moves that list through an Android
 * Parcel as a typed list.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.talderex.radio.model.OfflineSong;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RedHeartSongs extends JData {

    @Expose
    public List<OfflineSong> songs;

    public RedHeartSongs() {
    }

    /**
     * writeTypedList stores no class name for each element, so reading must be given
     * OfflineSong.CREATOR. A null list is written as length -1 and comes back as an empty list.
     */
    private RedHeartSongs(Parcel in) {
        songs = new ArrayList<>();
        in.readTypedList(songs, OfflineSong.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(songs);
    }

    public static Creator<RedHeartSongs> CREATOR = new Parcelable
            .Creator<RedHeartSongs>() {

        @Override
        public RedHeartSongs createFromParcel(Parcel in) {
            return new RedHeartSongs(in);
        }

        @Override
        public RedHeartSongs[] newArray(int size) {
            return new RedHeartSongs[size];
        }
    };

}
