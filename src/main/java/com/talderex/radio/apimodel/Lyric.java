/*
 * Holds one song's lyric text, keyed by sid and ssid. It is filled from JSON through the Gson
 * annotations and passed between Android components as a Parcelable.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * The lyric of one song (sid, ssid) as LRC text.
 */
public class Lyric extends JData {
    @Expose
    public String sid;
    @Expose
    public String ssid;
    @Expose
    public String lyric;

    public Lyric() {
    }

    /**
     * Reads sid, ssid and lyric in the same order writeToParcel writes them; since all three are
     * strings, any change in order would silently swap values between fields.
     */
    protected Lyric(Parcel in) {
        sid = in.readString();
        ssid = in.readString();
        lyric = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(ssid);
        dest.writeString(lyric);
    }

    public static final Parcelable.Creator<Lyric> CREATOR = new Parcelable.Creator<Lyric>() {
        @Override
        public Lyric createFromParcel(Parcel source) {
            return new Lyric(source);
        }

        @Override
        public Lyric[] newArray(int size) {
            return new Lyric[size];
        }
    };
}
