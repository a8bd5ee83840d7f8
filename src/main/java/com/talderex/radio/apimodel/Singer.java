/*
 * Holds one credited artist, read from JSON and carried across Android components as a Parcelable.
 * writeToParcel and the protected constructor must keep id, name and avatar in one shared order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * An artist credited on a song or an album.
 */
public class Singer extends JData {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String avatar;

    public Singer() {
    }

    /**
     * The read order must match writeToParcel exactly, because a mismatch swaps strings between
     * fields without any error.
     */
    protected Singer(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    public static final Parcelable.Creator<Singer> CREATOR = new Parcelable.Creator<Singer>() {
        @Override
        public Singer createFromParcel(Parcel source) {
            return new Singer(source);
        }

        @Override
        public Singer[] newArray(int size) {
            return new Singer[size];
        }
    };

    @Override
    public String toString() {
        // Leaves avatar out of the text; a null id or name prints as the word null.
        return "Singer{id='" + id + "', name='" + name + "'}";
    }
}
