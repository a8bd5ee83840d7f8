/*
 * Carries an artist's channel from JSON into Android parcels. Gson fills the fields, and
 * writeToParcel and the Parcel constructor move them between components. CREATOR is the entry
 * point that rebuilds an instance from a parcel.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The channel of an artist, as listed with a song. collected is "true", "false" or "disabled".
 */
public class ArtistChannel extends JData {
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public String cover;
    @Expose
    public String collected;
    @Expose
    @SerializedName("brand_logo")
    public String brandLogo;
    @Expose
    @SerializedName("brand_bg_left")
    public String brandBgLeft;
    @Expose
    @SerializedName("brand_bg_right")
    public String brandBgRight;

    public ArtistChannel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, then the six strings. A
     * field added on one side must go at the same place on the other, or every later value shifts.
     */
    protected ArtistChannel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        collected = in.readString();
        brandLogo = in.readString();
        brandBgLeft = in.readString();
        brandBgRight = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(collected);
        dest.writeString(brandLogo);
        dest.writeString(brandBgLeft);
        dest.writeString(brandBgRight);
    }

    /**
     * Parcel uses this to rebuild instances through the protected constructor. newArray returns an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<ArtistChannel> CREATOR = new Parcelable.Creator<ArtistChannel>() {
        @Override
        public ArtistChannel createFromParcel(Parcel source) {
            return new ArtistChannel(source);
        }

        @Override
        public ArtistChannel[] newArray(int size) {
            return new ArtistChannel[size];
        }
    };
}
