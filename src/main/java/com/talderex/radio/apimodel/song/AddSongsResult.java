/*
 * Holds the song_id of one song in a batch add or delete result, read from JSON and carried across
 * Android components as a Parcelable. Its parcel form is the single string that writeToParcel
 * writes and the protected constructor reads back.
 */
package com.talderex.radio.apimodel.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One song a batch add to (or delete from) a song list went through for.
 */
public class AddSongsResult extends JData {
    /**
     * Mapped from the JSON key song_id; there is no setter, so the value stays as read.
     */
    @Expose
    @SerializedName("song_id")
    private String songId;

    public AddSongsResult() {
    }

    protected AddSongsResult(Parcel in) {
        songId = in.readString();
    }

    public String getSongId() {
        return songId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songId);
    }

    public static final Parcelable.Creator<AddSongsResult> CREATOR = new Parcelable.Creator<AddSongsResult>() {
        @Override
        public AddSongsResult createFromParcel(Parcel source) {
            return new AddSongsResult(source);
        }

        @Override
        public AddSongsResult[] newArray(int size) {
            return new AddSongsResult[size];
        }
    };
}
