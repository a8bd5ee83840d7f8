/*
 * Holds an allowed version range plus a result code and error text, filled by Gson from its
 * @Expose fields, with the snake_case keys mapped by @SerializedName. It is carried between
 * Android components as a Parcelable, and the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.talderex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion extends JData implements Parcelable {

    @Expose
    public int r;

    @Expose
    public String err;

    @Expose
    @SerializedName("version_min")
    public int versionMin;

    @Expose
    @SerializedName("version_max")
    public int versionMax;


    public AppVersion() {

    }

    /**
     * The read order versionMin, versionMax, r, err must match writeToParcel; reordering one side
     * without the other silently swaps values between the int fields.
     */
    public AppVersion(Parcel source) {
        versionMin = source.readInt();
        versionMax = source.readInt();
        r = source.readInt();
        err = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionMin);
        dest.writeInt(versionMax);
        dest.writeInt(r);
        dest.writeString(err);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {

        @Override
        public AppVersion createFromParcel(Parcel source) {
            return new AppVersion(source);
        }

        @Override
        public AppVersion[] newArray(int size) {
            return new AppVersion[size];
        }
    };

    @Override
    public String toString() {
        return "AppVersion {"
                + "version_max='" + versionMax + '\''
                + ", version_min='" + versionMin + '\''
                + ", err='" + err + '\''
                + ", r='" + r + '\''
                + '}';
    }
}
