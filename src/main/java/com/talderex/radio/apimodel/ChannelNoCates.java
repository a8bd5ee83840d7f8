/*
 * Holds a flat list of channel entries, each with a name, an English name, a sequence id and a
 * channel id, which Gson fills from JSON through the @Expose and @SerializedName tags. Both the
 * list holder and each entry also pass through Android Parcels. writeToParcel puts the fields in a
 * fixed order, the Parcel constructor reads them back in that same order, and each CREATOR hands
 * the Parcel constructor to the platform.
 */
package com.talderex.radio.apimodel;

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

    /**
     * The list is created here because readList appends into the list it is given rather than
     * making one. The ChannelNoCate class loader lets the platform rebuild each element from the
     * class name stored with it.
     */
    public ChannelNoCates(Parcel in) {
        channels = new ArrayList<ChannelNoCate>();
        in.readList(channels, ChannelNoCate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(channels);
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

    /**
     * The Android Parcelable contract looks up a public static field named CREATOR to rebuild
     * instances, and this one just forwards to the Parcel constructor.
     */
    public static Parcelable.Creator<ChannelNoCates> CREATOR = new Parcelable.Creator<ChannelNoCates>() {
        public ChannelNoCates createFromParcel(Parcel in_) {
            return new ChannelNoCates(in_);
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
        @Expose
        @SerializedName("channel_id")
        public int channelId;
        @Expose
        @SerializedName("name_en")
        public String nameEn;

        public ChannelNoCate() {

        }

        /**
         * Reads name, seqId, channelId and nameEn in exactly the order writeToParcel writes them.
         * Reordering either side shifts every later field, so a string slot would be read as an
         * int.
         */
        public ChannelNoCate(Parcel in) {
            name = in.readString();
            seqId = in.readInt();
            channelId = in.readInt();
            nameEn = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(seqId);
            dest.writeInt(channelId);
            dest.writeString(nameEn);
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

        public static Parcelable.Creator<ChannelNoCate> CREATOR = new Parcelable.Creator<ChannelNoCate>() {
            public ChannelNoCate createFromParcel(Parcel in_) {
                return new ChannelNoCate(in_);
            }

            public ChannelNoCate[] newArray(int size) {
                return new ChannelNoCate[size];
            }
        };
    }
}
