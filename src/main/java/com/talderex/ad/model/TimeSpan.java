/*
 * Holds a start and an end value as raw strings from the JSON keys "start" and "end", and carries
 * them through Parcels; nothing here parses or compares them.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSpan implements Parcelable {

    public static Parcelable.Creator<TimeSpan> CREATOR =
            new Parcelable.Creator<TimeSpan>() {
                @Override
                public TimeSpan createFromParcel(Parcel source) {
                    return new TimeSpan(source);
                }

                @Override
                public TimeSpan[] newArray(int size) {
                    return new TimeSpan[size];
                }
            };

    @Expose
    @SerializedName("start")
    public String startTime;

    @Expose
    @SerializedName("end")
    public String endTime;

    @Override
    public int describeContents() {
        return 0;
    }

    public TimeSpan() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
    }

    /**
     * Reads start and then end, the order writeToParcel writes them; a null string stays null.
     */
    private TimeSpan(Parcel source) {
        startTime = source.readString();
        endTime = source.readString();
    }

    @Override
    public String toString() {
        return "startTime=" + startTime + "end=" + endTime;
    }
}
