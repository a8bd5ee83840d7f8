/*
 * Holds cover image URLs under the keys large, raw, small and auto. Each defaults to an empty
 * string, so a key missing from the JSON reads as "" rather than null. The four strings cross an
 * Android Parcel in declaration order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class Covers extends JData {
    @Expose
    public String large = "";
    @Expose
    public String raw = "";
    @Expose
    public String small = "";
    @Expose
    public String auto = "";

    public Covers() {
    }

    /**
     * JData's Parcel constructor runs first, and then the four URLs are read in the order
     * writeToParcel writes them.
     */
    protected Covers(Parcel in) {
        super(in);
        large = in.readString();
        raw = in.readString();
        small = in.readString();
        auto = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(large);
        dest.writeString(raw);
        dest.writeString(small);
        dest.writeString(auto);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Covers> CREATOR = new Parcelable.Creator<Covers>() {
        @Override
        public Covers createFromParcel(Parcel in) {
            return new Covers(in);
        }

        @Override
        public Covers[] newArray(int size) {
            return new Covers[size];
        }
    };

}
