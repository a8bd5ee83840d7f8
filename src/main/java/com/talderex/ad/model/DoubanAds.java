/*
 * Holds one ad response: timing values (sleep_time, interval), a primary ad with its preload id, a
 * backup ad with its id, and the full ad list used for matching positions. Gson fills it from
 * JSON, and writeToParcel and the Parcel constructor copy the fields in one fixed order. isEmpty
 * decides whether the response offers an ad, looking only at the primary and backup entries.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoubanAds implements Parcelable {

    public static Parcelable.Creator<DoubanAds> CREATOR =
            new Parcelable.Creator<DoubanAds>() {
                @Override
                public DoubanAds createFromParcel(Parcel source) {
                    return new DoubanAds(source);
                }

                @Override
                public DoubanAds[] newArray(int size) {
                    return new DoubanAds[size];
                }
            };

    @Expose
    @SerializedName("sleep_time")
    public int sleepTime;

    @Expose
    public int interval;

    @Expose
    @SerializedName("preload_ad_id")
    public String preLoadAdId;

    @Expose
    @SerializedName("ad_info")
    public DoubanAd adInfo;

    @Expose
    @SerializedName("backup_ad_id")
    public String backupAdId;

    @Expose
    @SerializedName("backup_ad_info")
    public DoubanAd backupAdInfo;

    /** Every ad of the response, matched against a position by AdRuleUtils.getAd. */
    @Expose
    @SerializedName("ads")
    public List<DoubanAd> doubanAdList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sleepTime);
        dest.writeInt(this.interval);
        dest.writeString(this.preLoadAdId);
        dest.writeParcelable(adInfo, flags);
        dest.writeString(backupAdId);
        dest.writeParcelable(backupAdInfo, flags);
        // writeList records each ad's class so readArrayList can rebuild the ads.
        dest.writeList(doubanAdList);
    }

    public DoubanAds() {

    }

    public DoubanAds(Parcel source) {
        sleepTime = source.readInt();
        interval = source.readInt();
        preLoadAdId = source.readString();
        adInfo = source.readParcelable(DoubanAd.class.getClassLoader());
        backupAdId = source.readString();
        backupAdInfo = source.readParcelable(DoubanAd.class.getClassLoader());
        // readArrayList returns a new list, or null when null was written, so doubanAdList can be
        // null after a Parcel round trip as well as after JSON that has no "ads" key.
        doubanAdList = source.readArrayList(DoubanAd.class.getClassLoader());
    }

    /**
     * Shows only the primary ad's id instead of the whole ad, and "null" when there is no primary
     * ad.
     */
    @Override
    public String toString() {
        return "Ads{" +
                "\tinterval=" + interval +
                "\tsleepTime=" + sleepTime +
                "\tpreload_ad_id=" + preLoadAdId +
                "\tad_info=" + (adInfo == null ? "null" : adInfo.id) +
                "\tbackup_ad_id=" + backupAdId +
                '}';
    }

    /**
     * Example: preLoadAdId "", adInfo null and backupAdId null give true; doubanAdList and
     * backupAdInfo do not take part in the check.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(preLoadAdId) && adInfo == null
                && TextUtils.isEmpty(backupAdId);
    }
}
