/*
 * Models a DJ channel listing that Gson reads from JSON and that Android Parcels pass between
 * components. The wrapper ChannelDJs holds one ChannelDJ under data, which holds a list of
 * ChannelDJBase entries, and each entry may point to one ChannelCreator. Single nested objects go
 * through writeParcelable and readParcelable, and lists go through writeList and readList. Each
 * Parcel constructor reads its fields back in exactly the order its writeToParcel wrote them.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelDJs extends JData {

    @Expose
    public ChannelDJ data;

    public ChannelDJs() {
    }

    public ChannelDJs(Parcel source) {
        // readParcelable reads the class name that writeParcelable stored and builds the object
        // through that class's CREATOR. The ChannelDJ class loader is passed so the nested class
        // can be found. A null data is written as a null name and comes back as null.
        data = source.readParcelable(ChannelDJ.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ChannelDJs{" +
                "data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static Parcelable.Creator<ChannelDJs> CREATOR = new Parcelable.Creator<ChannelDJs>() {
        public ChannelDJs createFromParcel(Parcel source) {
            return new ChannelDJs(source);
        }

        public ChannelDJs[] newArray(int size) {
            return new ChannelDJs[size];
        }
    };

    public static class ChannelDJ extends JData {
        @Expose
        public List<ChannelDJBase> channels;

        public ChannelDJ() {
        }

        public ChannelDJ(Parcel source) {
            // readList appends into an existing list, so an empty ArrayList is created first. Each
            // element is then rebuilt through ChannelDJBase.CREATOR.
            channels = new ArrayList<ChannelDJBase>();
            source.readList(channels, ChannelDJBase.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "ChannelDJ{" +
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

        public static Parcelable.Creator<ChannelDJ> CREATOR = new Parcelable.Creator<ChannelDJ>() {
            public ChannelDJ createFromParcel(Parcel source) {
                return new ChannelDJ(source);
            }

            public ChannelDJ[] newArray(int size) {
                return new ChannelDJ[size];
            }
        };
    }

    public static class ChannelDJBase extends JData {
        @Expose
        public String intro;
        @Expose
        public String name;
        @Expose
        public ChannelCreator creator;
        /**
         * Filled from the JSON key song_num. If the key is missing, the int keeps its default of
         * 0.
         */
        @Expose
        @SerializedName("song_num")
        public int songNum;
        @Expose
        public String banner;
        @Expose
        public String cover;
        @Expose
        public int id;
        @Expose
        @SerializedName("hot_songs")
        public List<String> hotSongs;

        public ChannelDJBase() {
        }

        /**
         * Reads intro, name, songNum, banner, cover and id, then creator last, matching
         * writeToParcel. creator is declared third but travels after the primitives, so keep both
         * methods aligned with each other rather than with the declaration order.
         */
        public ChannelDJBase(Parcel source) {
            intro = source.readString();
            name = source.readString();
            songNum = source.readInt();
            banner = source.readString();
            cover = source.readString();
            id = source.readInt();
            creator = source.readParcelable(ChannelCreator.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "ChannelDJ{" +
                    "intro='" + intro + '\'' +
                    ", name='" + name + '\'' +
                    ", creator=" + creator +
                    ", songNum=" + songNum +
                    ", banner='" + banner + '\'' +
                    ", cover='" + cover + '\'' +
                    ", id=" + id +
                    ", hotSongs=" + hotSongs +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(intro);
            dest.writeString(name);
            dest.writeInt(songNum);
            dest.writeString(banner);
            dest.writeString(cover);
            dest.writeInt(id);
            // Written last as a nested Parcelable, together with its class name, so the
            // constructor must read it last with readParcelable.
            dest.writeParcelable(creator, flags);
        }

        public static Parcelable.Creator<ChannelDJBase> CREATOR = new Parcelable.Creator<ChannelDJBase>() {
            public ChannelDJBase createFromParcel(Parcel source) {
                return new ChannelDJBase(source);
            }

            public ChannelDJBase[] newArray(int size) {
                return new ChannelDJBase[size];
            }
        };
    }

    public static class ChannelCreator extends JData {
        @Expose
        public String url;
        @Expose
        public String name;
        @Expose
        public int id;

        public ChannelCreator() {
        }

        /**
         * Reads url, name and id in the same order writeToParcel writes them.
         */
        public ChannelCreator(Parcel source) {
            url = source.readString();
            name = source.readString();
            id = source.readInt();
        }

        @Override
        public String toString() {
            return "ChannelCreator{" +
                    "url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(name);
            dest.writeInt(id);
        }

        public static Parcelable.Creator<ChannelCreator> CREATOR = new Parcelable.Creator<ChannelCreator>() {
            public ChannelCreator createFromParcel(Parcel source) {
                return new ChannelCreator(source);
            }

            public ChannelCreator[] newArray(int size) {
                return new ChannelCreator[size];
            }
        };
    }

}
