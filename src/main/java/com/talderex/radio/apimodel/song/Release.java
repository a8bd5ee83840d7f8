/*
 * Holds the album release of a song as read from JSON and carries it across Android components as
 * a Parcelable. The four public strings id, ssid, link and cover are written by writeToParcel and
 * read back by the protected constructor in that same order.
 */
package com.talderex.radio.apimodel.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * The album release a song belongs to: its id, ssid, page link and cover.
 */
public class Release extends JData {
    @Expose
    public String id;
    @Expose
    public String ssid;
    @Expose
    public String link;
    @Expose
    public String cover;

    public Release() {
    }

    /**
     * Reading out of order would swap values between fields without any error, since all four are
     * strings.
     */
    protected Release(Parcel in) {
        id = in.readString();
        ssid = in.readString();
        link = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ssid);
        dest.writeString(link);
        dest.writeString(cover);
    }

    public static final Parcelable.Creator<Release> CREATOR = new Parcelable.Creator<Release>() {
        @Override
        public Release createFromParcel(Parcel source) {
            return new Release(source);
        }

        @Override
        public Release[] newArray(int size) {
            return new Release[size];
        }
    };
}
