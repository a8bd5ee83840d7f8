/*
 * Wraps a list of ads and a list of ad ids to preload, as read from JSON and passed through
 * Parcels. The ads travel with writeList and readList, which store each element with its class so
 * that every DoubanAd is rebuilt through its own CREATOR.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoubanAdLists implements Parcelable {

    public static Parcelable.Creator<DoubanAdLists> CREATOR =
            new Parcelable.Creator<DoubanAdLists>() {
                @Override
                public DoubanAdLists createFromParcel(Parcel source) {
                    return new DoubanAdLists(source);
                }

                @Override
                public DoubanAdLists[] newArray(int size) {
                    return new DoubanAdLists[size];
                }
            };

    @Expose
    public List<DoubanAd> ads;

    @Expose
    @SerializedName("preload_ids")
    public List<String> preloadIds;

    public DoubanAdLists() {
    }

    /**
     * Both lists are created before reading, so a list written as null comes back empty. The order
     * must match writeToParcel: ads first, then ids.
     */
    public DoubanAdLists(Parcel in) {
        this.ads = new ArrayList<>();
        in.readList(ads, DoubanAd.class.getClassLoader());
        this.preloadIds = new ArrayList<>();
        in.readStringList(this.preloadIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(ads);
        dest.writeStringList(preloadIds);
    }
}
