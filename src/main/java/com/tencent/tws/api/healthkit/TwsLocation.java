/*
 * Holds a longitude and latidude pair as two longs and makes them Parcelable. The pair is parceled
 * longitude first, returned in that order by getLocation, and printed as "longitude,latidude".
 */
package com.tencent.tws.api.healthkit;

import android.os.Parcel;
import android.os.Parcelable;

public class TwsLocation implements Parcelable {
    long longitude = 0;// 经度
    long latidude = 0;// 纬度

    public TwsLocation() {

    }

    /**
     * Arguments are taken in the same order as the parcel layout: longitude, then latidude.
     */
    public TwsLocation(long longitude, long latidude) {
        this.longitude = longitude;
        this.latidude = latidude;
    }

    /**
     * 返回经度
     * @return 经度值(整型)
     */
    public long getLongitude() {
        return longitude;
    }
    
    /**
     * 设置经度信息
     * @param longitude 经度值(整型)
     */
    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    /**
     * 返回纬度
     * @return  纬度值(整型)
     */
    public long getLatidude() {
        return latidude;
    }
    
    /**
     * 设置纬度信息
     * @param latidude 纬度值(整型)
     */
    public void setLatidude(long latidude) {
        this.latidude = latidude;
    }
    
    /**
     * Returns a fresh two-element array each time, so changing it does not change this object.
     */
    public long[] getLocation(){
        return new long[]{longitude,latidude};
    }

    @Override
    public String toString() {
        // Uses %d because both fields are longs; the output is the two values joined by a comma.
        return String.format("%d,%d", this.longitude,this.latidude);
    }

    /**
     * Fields start at 0 through this() before the parcel values overwrite them.
     */
    public TwsLocation(Parcel in) {
        this();
        readFromParcel(in);
    }

    private void readFromParcel(final Parcel in) {

        // The read order must match writeToParcel: longitude first, then latidude.
        longitude = in.readLong();
        latidude = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(longitude);
        dest.writeLong(latidude);
    }

    public static final Creator<TwsLocation> CREATOR = new Creator<TwsLocation>() {

        @Override
        public TwsLocation createFromParcel(Parcel source) {
            return new TwsLocation(source);
        }

        @Override
        public TwsLocation[] newArray(int size) {
            return new TwsLocation[size];
        }
    };

}
