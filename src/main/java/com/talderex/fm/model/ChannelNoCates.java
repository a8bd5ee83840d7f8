/*
 * Models a flat channel listing without categories. Gson fills a list of ChannelNoCate entries
 * from JSON, and the Parcel methods carry the same list between Android components. Each entry
 * writes name, seqId, channelId and nameEn in that order and reads them back in the same order.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelNoCates extends JData {

    @Expose
    public List<ChannelNoCate> channels;

    public ChannelNoCates() {
    }

    public ChannelNoCates(Parcel source) {
        // readList fills an existing list, so an empty ArrayList is made first. ChannelNoCate's
        // class loader lets each element be rebuilt through its CREATOR.
        channels = new ArrayList<ChannelNoCate>();
        source.readList(channels, ChannelNoCate.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ChannelNoCates{" +
                "channels=" + channels +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(channels);
    }

    public static Parcelable.Creator<ChannelNoCates> CREATOR = new Parcelable.Creator<ChannelNoCates>() {
        public ChannelNoCates createFromParcel(Parcel source) {
            return new ChannelNoCates(source);
        }

        public ChannelNoCates[] newArray(int size) {
            return new ChannelNoCates[size];
        }
    };

    public static class ChannelNoCate extends JData {
        @Expose
        public String name;
        @Expose
        @SerializedName("seq_id")
        public int seqId;
        /**
         * Here channel_id maps to an int, while ChannelCateBase keeps its channel_id as a String.
         * Ids from the two models therefore need converting before they can be compared.
         */
        @Expose
        @SerializedName("channel_id")
        public int channelId;
        @Expose
        @SerializedName("name_en")
        public String nameEn;

        public ChannelNoCate() {
        }

        /**
         * Two ints sit between the two strings. seqId is read before channelId to match
         * writeToParcel; swapping them would exchange the two values without any error.
         */
        public ChannelNoCate(Parcel source) {
            name = source.readString();
            seqId = source.readInt();
            channelId = source.readInt();
            nameEn = source.readString();
        }

        @Override
        public String toString() {
            return "ChannelNoCate{" +
                    "name='" + name + '\'' +
                    ", seqId=" + seqId +
                    ", channelId=" + channelId +
                    ", nameEn='" + nameEn + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(seqId);
            dest.writeInt(channelId);
            dest.writeString(nameEn);
        }

        public static Parcelable.Creator<ChannelNoCate> CREATOR = new Parcelable.Creator<ChannelNoCate>() {
            public ChannelNoCate createFromParcel(Parcel source) {
                return new ChannelNoCate(source);
            }

            public ChannelNoCate[] newArray(int size) {
                return new ChannelNoCate[size];
            }
        };
    }

}
