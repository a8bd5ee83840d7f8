/*
 * Pairs a string sid with a long update_time, compares and hashes by both values, and writes both
 * into an Android Parcel as a string followed by a long.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class RedHeartBasic extends JData {
   
    @Expose
    public String sid;
    @Expose
    public long update_time;

    public RedHeartBasic(String sid, long update_time) {
        this.sid = sid;
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        return "update_time=" + update_time + ", sid:" + sid;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && obj instanceof RedHeartBasic) {
            final RedHeartBasic other = (RedHeartBasic) obj;
            // Calls sid.equals, so this object's sid is expected to be non-null. A null sid on the
            // other object simply makes the result false.
            equals = sid.equals(other.sid) && update_time == other.update_time;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int result = sid == null ? 0 : sid.hashCode();
        // Folds the long into an int the same way Long.hashCode does. For example, update_time
        // 4294967296 (2^32) has high half 1 and low half 0, which XOR to 1, so with a null sid the
        // hash is 31*0+1 = 1.
        return 31 * result + (int) (update_time ^ (update_time >>> 32));
    }

    private RedHeartBasic(Parcel in) {
        sid = in.readString();
        update_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sid);
        parcel.writeLong(update_time);
    }

    public static Creator<RedHeartBasic> CREATOR = new Parcelable
            .Creator<RedHeartBasic>() {

        @Override
        public RedHeartBasic createFromParcel(Parcel in) {
            return new RedHeartBasic(in);
        }

        @Override
        public RedHeartBasic[] newArray(int size) {
            return new RedHeartBasic[size];
        }
    };
}
