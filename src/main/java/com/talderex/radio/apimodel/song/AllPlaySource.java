/*
 * Holds one play source of a song, read from JSON with source_id mapped to sourceId, and carries
 * it across Android components as a Parcelable. The two strings and the playable flag are written
 * and read back in one shared order.
 */
package com.talderex.radio.apimodel.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service a song can be played from, the song's id there, and whether it plays.
 */
public class AllPlaySource extends JData {
    @Expose
    public String source;
    @Expose
    @SerializedName("source_id")
    public String sourceId;
    @Expose
    public boolean playable;

    public AllPlaySource() {
    }

    protected AllPlaySource(Parcel in) {
        source = in.readString();
        sourceId = in.readString();
        // The flag travels as a single byte, so any non-zero byte reads back as true.
        playable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(sourceId);
        // Writes 1 for true and 0 for false, which is the encoding the constructor's non-zero test
        // expects.
        dest.writeByte((byte) (playable ? 1 : 0));
    }

    public static final Parcelable.Creator<AllPlaySource> CREATOR = new Parcelable.Creator<AllPlaySource>() {
        @Override
        public AllPlaySource createFromParcel(Parcel source) {
            return new AllPlaySource(source);
        }

        @Override
        public AllPlaySource[] newArray(int size) {
            return new AllPlaySource[size];
        }
    };
}
