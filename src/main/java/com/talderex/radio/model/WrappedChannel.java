/*
 * Channel entry holding group, channel id, cover, type and description. Each field is @Expose for
 * Gson and parcelable through the Creator. writeToParcel and the parcel constructor must keep the
 * same five-field order.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class WrappedChannel extends JData {

    @Expose
    public int groupId;

    @Expose
    public int channelId;

    @Expose
    public String cover;

    @Expose
    public int type;

    @Expose
    public String descName;

    /**
     * Android uses this Creator to rebuild WrappedChannel instances from a Parcel.
     */
    public static Parcelable.Creator<WrappedChannel> CREATOR = new Parcelable.Creator<WrappedChannel>() {
        @Override
        public WrappedChannel createFromParcel(Parcel in) {
            return new WrappedChannel(in);
        }

        @Override
        public WrappedChannel[] newArray(int size) {
            return new WrappedChannel[size];
        }
    };

    public WrappedChannel() {
        super();
    }

    /**
     * Reads back the five fields that writeToParcel writes, in the same order.
     */
    public WrappedChannel(Parcel in) {
        groupId = in.readInt();
        channelId = in.readInt();
        cover = in.readString();
        type = in.readInt();
        descName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(channelId);
        dest.writeString(cover);
        dest.writeInt(type);
        dest.writeString(descName);
    }

    @Override
    public String toString() {

        // Prints only channelId, type and descName, with no separators between the parts, for
        // example WrappedChannel{channelId='5'type='1'descName='x'}.
        StringBuilder sb = new StringBuilder();
        sb.append("WrappedChannel{");
        sb.append("channelId='").append(channelId).append("'");
        sb.append("type='").append(type).append("'");
        sb.append("descName='").append(descName).append("'");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
