/*
 * Tracks how many times one ad has been shown, both in total and within a rolling 24-hour window
 * that starts at mDayTime. Gson reads and writes the four exposed fields under their JSON keys,
 * and the Parcelable methods carry the same four fields between components. showTimePlus and
 * getOneDayShowTimes both check the window and restart it once a full day has passed, so the daily
 * count never outlives its window.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdOpRecord implements Parcelable {

    public static Parcelable.Creator<AdOpRecord> CREATOR = new Parcelable.Creator<AdOpRecord>() {
        @Override
        public AdOpRecord createFromParcel(Parcel source) {
            return new AdOpRecord(source);
        }

        @Override
        public AdOpRecord[] newArray(int size) {
            return new AdOpRecord[size];
        }
    };

    @Expose
    @SerializedName("ad_id")
    private String mAdId;

    @Expose
    @SerializedName("show_times")
    private int mShowTimes;

    @Expose
    @SerializedName("day_time")
    private long mDayTime;

    @Expose
    @SerializedName("one_day_show_times")
    private int mOneDayShowTimes;

    /**
     * 86,400,000 ms; the product still fits in an int before it widens to long.
     */
    private static final long ONE_DAY_TIME_MILS = 1000 * 60 * 60 * 24;

    /**
     * No-arg constructor for Gson, which then sets fields from JSON; absent keys stay 0 or null.
     */
    private AdOpRecord() {

    }

    /**
     * Starts a fresh record with zero counts and a daily window that opens now.
     */
    public AdOpRecord(String id) {
        mAdId = id;
        mShowTimes = 0;
        mOneDayShowTimes = 0;
        mDayTime = System.currentTimeMillis();
    }

    /**
     * Restores a record with a known total; the daily count starts at zero even though a window
     * start is given.
     */
    public AdOpRecord(String id, int showTimes, long dayTime) {
        mAdId = id;
        mShowTimes = showTimes;
        mDayTime = dayTime;
        mOneDayShowTimes = 0;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either side mixes
     * up the values.
     */
    private AdOpRecord(Parcel source) {
        mAdId = source.readString();
        mShowTimes = source.readInt();
        mOneDayShowTimes = source.readInt();
        mDayTime = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAdId);
        dest.writeInt(mShowTimes);
        dest.writeInt(mOneDayShowTimes);
        dest.writeLong(mDayTime);
    }

    public String getAdId() {
        return mAdId;
    }

    public void setShowTimes(int times) {
        mShowTimes = times;
    }

    public void setOneDayShowTimes(int times) {
        mOneDayShowTimes = times;
    }

    public int getShowTimes() {
        return mShowTimes;
    }

    /**
     * Example: the window started at 10:00 yesterday and it is now 09:59, so 23h59m have passed
     * and the daily count goes up. At 10:00 a full day has passed, so the window restarts now with
     * a count of 1. Math.abs also restarts the window when the clock has moved back by a day or
     * more.
     */
    public void showTimePlus() {
        mShowTimes++;
        if (Math.abs(System.currentTimeMillis() - mDayTime) < ONE_DAY_TIME_MILS) {
            mOneDayShowTimes++;
        } else {
            resetOneDayTime();
            mOneDayShowTimes = 1;
        }
    }

    /**
     * Has a side effect: an expired window is reset, so the call returns 0 and moves mDayTime to
     * now.
     */
    public int getOneDayShowTimes() {
        if (Math.abs(System.currentTimeMillis() - mDayTime) >= ONE_DAY_TIME_MILS) {
            resetOneDayTime();
        }
        return mOneDayShowTimes;
    }

    private void resetOneDayTime() {
        mOneDayShowTimes = 0;
        mDayTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdId:");
        sb.append(mAdId);
        sb.append("\t");
        sb.append("ShowTimes:");
        sb.append(mShowTimes);
        sb.append("\t");
        sb.append("OneDayShowTimes:");
        sb.append(mOneDayShowTimes);
        sb.append("\t");
        sb.append("DayTime:");
        sb.append(mDayTime);
        sb.append("\n");

        return sb.toString();
    }
}
