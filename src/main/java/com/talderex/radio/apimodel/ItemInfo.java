/*
 * Holds a song's entry in a list as read from JSON and copies it through parcels. createdTime
 * keeps the server's string as sent, unparsed.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A song's place in a list: the comment it was added with and when.
 */
public class ItemInfo extends JData {
    @Expose
    public String comment;
    @Expose
    @SerializedName("created_time")
    public String createdTime;

    public ItemInfo() {
    }

    /**
     * Reads comment before createdTime, the same order writeToParcel writes them. Swapping the
     * order on either side would swap the two values.
     */
    protected ItemInfo(Parcel in) {
        comment = in.readString();
        createdTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment);
        dest.writeString(createdTime);
    }

    /**
     * Rebuilds an ItemInfo through the Parcel constructor.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel source) {
            return new ItemInfo(source);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
