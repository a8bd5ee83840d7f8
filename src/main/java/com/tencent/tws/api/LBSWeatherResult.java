/*
 * A weather reply: an array of WeatherInfo entries, together with the request id it answers and a
 * result code. Parceling stores the array with writeTypedArray and rebuilds it with
 * createTypedArray and WeatherInfo.CREATOR, followed by the long and the int. The no-arg
 * constructor leaves the array null and both numbers zero.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lbs 天气数据结果集合
 */
public class LBSWeatherResult implements Parcelable {
    private WeatherInfo[] mWeatherInfos;
    public long mRequestId;
    public int mResultCode;

    public LBSWeatherResult() {

    }

    public LBSWeatherResult(WeatherInfo[] weatherinfos, long requestid, int resultCode) {
        mWeatherInfos = weatherinfos;
        mRequestId = requestid;
        mResultCode = resultCode;
    }

    public WeatherInfo[] getWeatherInfos() {
        // Returns the stored array itself, not a copy, so changes by the caller show up in this
        // object.
        return mWeatherInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array goes first, and the private Parcel constructor reads it back first before the
        // id and the code.
        dest.writeTypedArray(mWeatherInfos, flags);
        dest.writeLong(mRequestId);
        dest.writeInt(mResultCode);
    }

    private LBSWeatherResult(Parcel in) {
        mWeatherInfos = in.createTypedArray(WeatherInfo.CREATOR);
        mRequestId = in.readLong();
        mResultCode = in.readInt();
    }

    public static final Parcelable.Creator<LBSWeatherResult> CREATOR = new Creator<LBSWeatherResult>() {

        @Override
        public LBSWeatherResult[] newArray(int size) {
            return new LBSWeatherResult[size];
        }

        @Override
        public LBSWeatherResult createFromParcel(Parcel source) {
            return new LBSWeatherResult(source);
        }
    };

    @Override
    public String toString() {
        // For two entries the output is "LBSWeatherResult[WeatherInfo:" then the first entry, then
        // ", WeatherInfo" then the second entry. With a null array it is just "LBSWeatherResult[,
        // mRequestId:…, mResultCode:…]".
        StringBuilder bulilder = new StringBuilder("LBSWeatherResult[");
        if (mWeatherInfos != null) {
            for (int i = 0; i < mWeatherInfos.length; i++) {
                String temp = (i == 0) ? "WeatherInfo:" : ", WeatherInfo";
                bulilder.append(temp);
                bulilder.append(mWeatherInfos[i].toString());
            }
        }
        bulilder.append(", mRequestId:").append(mRequestId).append(", mResultCode:")
                    .append(mResultCode).append("]");
        return bulilder.toString();
    }
}
