/*
 * Wraps a list of ad entries, read from the JSON key "doodles", together with two integers, and
 * makes the whole set Parcelable. sleepTime and interval have no @SerializedName, so their JSON
 * keys follow Gson's field naming.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoubanFMAds implements Parcelable {

    @Expose
    public int sleepTime;
    @Expose
    @SerializedName("doodles")
    public List<DoubanFMAd> doubanAdList;
    @Expose
    public int interval;

    public static Creator<DoubanFMAds> CREATOR = new Creator<DoubanFMAds>() {
        @Override
        public DoubanFMAds createFromParcel(Parcel source) {
            return new DoubanFMAds(source);
        }

        @Override
        public DoubanFMAds[] newArray(int size) {
            return new DoubanFMAds[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes between the two ints, and the Parcel constructor reads them back in that
        // same order.
        dest.writeInt(this.sleepTime);
        dest.writeList(this.doubanAdList);
        dest.writeInt(this.interval);
    }

    public DoubanFMAds() {
    }

    public DoubanFMAds(Parcel source) {
        this.sleepTime = source.readInt();
        // A fresh list is filled by readList, so doubanAdList is non-null after unparcelling even
        // if it was null when written.
        this.doubanAdList = new ArrayList<DoubanFMAd>();
        source.readList(this.doubanAdList, DoubanAd.class.getClassLoader());
        this.interval = source.readInt();
    }

    @Override
    public String toString() {
        return "Ads{" +
                "\tinterval=" + interval + "\tsleepTime=" + sleepTime + "\tDoubanAds=" + doubanAdList + '}';
    }

}
