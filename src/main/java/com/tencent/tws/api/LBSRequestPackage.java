/*
 * A request sent from a client app to the LBS service, for example through
 * LbsRequest.sendWeatherRequest. mType selects the kind of work, WEATHER_TASK (0x1) or
 * LOCATION_TASK (0x2). mData is a free-form string payload. mAPPSession and mPackageName identify
 * the caller. The fields are public and also have plain getters and setters. Parceling writes and
 * reads a long, a string, an int and a string, in that order.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * LBS 请求结构数据包
 */
public class LBSRequestPackage implements Parcelable {

    /**
     * 天气部分.
     */
    static public final int WEATHER_TASK = 0x1;     // 天气处理 .

    /**
     * 定位部分.
     */
    static public final int LOCATION_TASK = 0x2;    // 定位.

    public long mAPPSession;
    public String mPackageName;
    public int mType;
    public String mData;

    /**
     * Stores the arguments as given, with no checks, so any int may be used as the type and either
     * string may be null.
     */
    public LBSRequestPackage(long appSession, String pkgName, int requestType, String data) {
        mAPPSession = appSession;
        mPackageName = pkgName;
        mType = requestType;
        mData = data;
    }

    public void setSessionId(long id) {
        mAPPSession = id;
    }

    public long getSessionId(){
        return mAPPSession;
    }

    public void setPackageName(String pkg) {
        mPackageName = pkg;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setData(String data){
        mData = data;
    }

    public String getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in CREATOR.createFromParcel.
        dest.writeLong(mAPPSession);
        dest.writeString(mPackageName);
        dest.writeInt(mType);
        dest.writeString(mData);
    }

    public static final Parcelable.Creator<LBSRequestPackage> CREATOR = new Parcelable.Creator<LBSRequestPackage>() {
        @Override
        public LBSRequestPackage createFromParcel(Parcel source) {
            if(source == null) {
                Log.d("HttpPackage", "error may happen");
            }

            // Java evaluates constructor arguments left to right, so the reads run in the write
            // order: session, package name, type, data.
            return new LBSRequestPackage(source.readLong(), source.readString(), source.readInt(), source.readString());
        }

        @Override
        public LBSRequestPackage[] newArray(int size) {
            return new LBSRequestPackage[size];
        }
    };
}
