/*
 * Holds a categorised channel listing. Gson fills the exposed fields from JSON, and the Parcel
 * constructors and writeToParcel methods carry the same tree between Android components. The tree
 * runs from ChannelCates to a list of ChannelCate, each a category name with its channels, and
 * then to ChannelCateBase entries holding an id and a name. At each level, writeToParcel writes
 * the fields in one fixed order and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelCates extends JData {

    /**
     * The JSON key is "public", which is a reserved word in Java, so the field takes another name
     * and SerializedName maps the key onto it.
     */
    @Expose
    @SerializedName("public")
    public List<ChannelCate> publicChannel;

    public ChannelCates() {
    }

    /**
     * readList fills a list it is given rather than returning one, so an empty ArrayList is made
     * first. ChannelCate's class loader lets each element be resolved when it is unmarshalled.
     */
    public ChannelCates(Parcel source) {
        publicChannel = new ArrayList<ChannelCate>();
        source.readList(publicChannel, ChannelCate.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ChannelCates{" +
                "publicChannel=" + publicChannel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(publicChannel);
    }

    /**
     * Parcel finds this through the static field named CREATOR. createFromParcel hands the parcel
     * to the constructor above, and newArray only allocates.
     */
    public static Parcelable.Creator<ChannelCates> CREATOR = new Parcelable.Creator<ChannelCates>() {
        public ChannelCates createFromParcel(Parcel source) {
            return new ChannelCates(source);
        }

        public ChannelCates[] newArray(int size) {
            return new ChannelCates[size];
        }
    };

    public static class ChannelCate extends JData {

        @Expose
        public String cate;
        @Expose
        public List<ChannelCateBase> channels;

        public ChannelCate() {
        }

        /**
         * Reads cate first and then the channel list, the order writeToParcel uses. Changing the
         * order on only one side would misalign what follows.
         */
        public ChannelCate(Parcel source) {
            cate = source.readString();
            channels = new ArrayList<ChannelCateBase>();
            source.readList(channels, ChannelCateBase.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "ChannelCate{" +
                    "cate='" + cate + '\'' +
                    ", channels=" + channels +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cate);
            dest.writeList(channels);
        }

        public static Parcelable.Creator<ChannelCate> CREATOR = new Parcelable.Creator<ChannelCate>() {
            public ChannelCate createFromParcel(Parcel source) {
                return new ChannelCate(source);
            }

            public ChannelCate[] newArray(int size) {
                return new ChannelCate[size];
            }
        };
    }

    public static class ChannelCateBase extends JData {

        @Expose
        @SerializedName("channel_id")
        public String channelId;
        @Expose
        public String name;

        public ChannelCateBase() {
        }

        /**
         * Reads channel id and then name, in the order writeToParcel writes them. Both are
         * strings, so a mismatched order would not fail; it would silently swap the two values.
         */
        public ChannelCateBase(Parcel source) {
            channelId = source.readString();
            name = source.readString();
        }

        @Override
        public String toString() {
            return "ChannelCateBase{" +
                    "channelId='" + channelId + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(channelId);
            dest.writeString(name);
        }

        public static Parcelable.Creator<ChannelCateBase> CREATOR = new Parcelable.Creator<ChannelCateBase>() {
            public ChannelCateBase createFromParcel(Parcel source) {
                return new ChannelCateBase(source);
            }

            public ChannelCateBase[] newArray(int size) {
                return new ChannelCateBase[size];
            }
        };
    }
}
