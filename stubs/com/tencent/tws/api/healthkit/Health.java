/*
 * Stand-in for a record of the watch companion's health service (not part of this build): one
 * measurement (heart rate or step count) and when it was taken.
 */
package com.tencent.tws.api.healthkit;

import android.os.Parcel;
import android.os.Parcelable;

public class Health implements Parcelable {
    public int type;
    public long value;
    public long time;

    public Health() {
    }

    protected Health(Parcel in) {
        type = in.readInt();
        value = in.readLong();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(value);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Health[type:" + type + ", value:" + value + ", time:" + time + "]";
    }

    public static final Creator<Health> CREATOR = new Creator<Health>() {
        @Override
        public Health createFromParcel(Parcel source) {
            return new Health(source);
        }

        @Override
        public Health[] newArray(int size) {
            return new Health[size];
        }
    };
}
