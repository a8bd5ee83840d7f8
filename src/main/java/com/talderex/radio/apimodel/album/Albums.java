/*
 * Holds a list of AlbumItem entries and a total count from the API. It overrides writeToParcel
 * from JData to write albums and then total, and CREATOR rebuilds instances through the private
 * Parcel constructor.
 */
package com.talderex.radio.apimodel.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Albums extends JData {
    public static Parcelable.Creator<Albums> CREATOR = new Creator<Albums>() {

        @Override
        public Albums[] newArray(int size) {
            return new Albums[size];
        }

        @Override
        public Albums createFromParcel(Parcel parcel) {
            return new Albums(parcel);
        }
    };

    @Expose
    public List<AlbumItem> albums;

    @Expose
    public int total;

    /**
     * Reads the list first and total second, matching writeToParcel; readList fills the fresh
     * ArrayList, using AlbumItem's class loader to resolve element classes.
     */
    private Albums(Parcel parcel) {
        albums = new ArrayList<AlbumItem>();
        parcel.readList(albums, AlbumItem.class.getClassLoader());
        total = parcel.readInt();
    }

    public Albums() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(albums);
        parcel.writeInt(total);
    }

    @Override
    public String toString() {
        return "Albums {AlbumList:" + albums + ", total:" + total + "}";
    }
}
