package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Song from a Parcel, through Song's parcel constructor (same package).
 */
public class SongCreator implements Parcelable.Creator<Song> {

    @Override
    public Song createFromParcel(Parcel source) {
        return new Song(source);
    }

    @Override
    public Song[] newArray(int size) {
        return new Song[size];
    }
}
