/*
 * Holds one partner source key read from JSON and carries it across Android components as a
 * Parcelable; the single string source is its whole parcel form.
 */
package com.talderex.radio.apimodel.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * A partner service that also offers a song, named by its key.
 */
public class PartnerSource extends JData {
    @Expose
    public String source;

    public PartnerSource() {
    }

    /**
     * Reads back the one string that writeToParcel writes; a null source stays null across the
     * parcel.
     */
    protected PartnerSource(Parcel in) {
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    public static final Parcelable.Creator<PartnerSource> CREATOR = new Parcelable.Creator<PartnerSource>() {
        @Override
        public PartnerSource createFromParcel(Parcel source) {
            return new PartnerSource(source);
        }

        @Override
        public PartnerSource[] newArray(int size) {
            return new PartnerSource[size];
        }
    };
}
