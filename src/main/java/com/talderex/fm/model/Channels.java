/*
 * Models grouped channel data. Gson fills Channels, Group, Channel and ChannelStyle from JSON, and
 * each level also implements Parcelable so the tree can be passed between Android components.
 * Lists go through writeList and readList, and the single ChannelStyle goes through
 * writeParcelable and readParcelable, each resolved with the nested type's class loader and
 * CREATOR. Every Parcel constructor reads its fields in the exact sequence its writeToParcel
 * writes them. In Channel that sequence differs from the field declaration order, so both methods
 * must be changed together.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Channels extends JData implements Parcelable {
    @Expose
    public List<Group> groups;

    public Channels() {
    }

    /**
     * Private, so outside code builds a Channels from a Parcel only through CREATOR. readList
     * appends to the list it is given, hence the fresh ArrayList.
     */
    private Channels(Parcel source) {
        groups = new ArrayList<Group>();
        source.readList(groups, Group.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Channels{" +
                "groups=" + groups +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(groups);
    }

    public static Parcelable.Creator<Channels> CREATOR = new Parcelable.Creator<Channels>() {
        public Channels createFromParcel(Parcel source) {
            return new Channels(source);
        }

        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };

    public static class Group extends JData implements Parcelable {
        @Expose
        public List<Channel> chls;
        @Expose
        @SerializedName("group_id")
        public int groupId;
        @Expose
        @SerializedName("group_name")
        public String groupName;

        public Group() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the channel list, then the group id, then the group name. The Parcel
            // constructor below reads the same three values in the same order.
            dest.writeList(chls);
            dest.writeInt(groupId);
            dest.writeString(groupName);
        }

        /**
         * Mirrors writeToParcel: the list is created empty and filled first, then the int, then
         * the string.
         */
        public Group(Parcel source) {
            chls = new ArrayList<Channel>();
            source.readList(chls, Channel.class.getClassLoader());
            groupId = source.readInt();
            groupName = source.readString();
        }

        public static Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
            public Group createFromParcel(Parcel source) {
                return new Group(source);
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };

        @Override
        public String toString() {
            return "Group{" +
                    "chls=" + chls +
                    ", groupId=" + groupId +
                    ", groupName='" + groupName + '\'' +
                    '}';
        }
    }

    public static class Channel extends JData implements Parcelable {
        /**
         * A nested object from JSON. In a Parcel it travels with its class name through
         * writeParcelable, and a null style is read back as null.
         */
        @Expose
        public ChannelStyle style;
        @Expose
        public String intro;
        @Expose
        public String name;
        @Expose
        @SerializedName("song_num")
        public int songNum;
        @Expose
        public String collected;
        @Expose
        public String cover;
        @Expose
        @SerializedName("pro_desc")
        public String proDesc;
        @Expose
        @SerializedName("brand_icon")
        public String brandIcon;
        @Expose
        public int id;

        @Override
        public String toString() {
            return "Channel{" +
                    "style=" + style +
                    ", intro='" + intro + '\'' +
                    ", name='" + name + '\'' +
                    ", songNum=" + songNum +
                    ", collected='" + collected + '\'' +
                    ", cover='" + cover + '\'' +
                    ", proDesc='" + proDesc + '\'' +
                    ", brandIcon='" + brandIcon + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * id is written after cover and before proDesc and brandIcon, not where it is declared.
         * The full sequence is style, intro, name, songNum, collected, cover, id, proDesc,
         * brandIcon, and the constructor below follows it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(style, flags);
            dest.writeString(intro);
            dest.writeString(name);
            dest.writeInt(songNum);
            dest.writeString(collected);
            dest.writeString(cover);
            dest.writeInt(id);
            dest.writeString(proDesc);
            dest.writeString(brandIcon);
        }

        /**
         * Reads the nine values in the sequence writeToParcel wrote them. Most neighbours are
         * strings, so moving one read would shift text into the wrong fields without an error, and
         * moving the id read would misalign everything after it.
         */
        public Channel(Parcel source) {
            style = source.readParcelable(ChannelStyle.class.getClassLoader());
            intro = source.readString();
            name = source.readString();
            songNum = source.readInt();
            collected = source.readString();
            cover = source.readString();
            id = source.readInt();
            proDesc = source.readString();
            brandIcon = source.readString();
        }

        public static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
            public Channel createFromParcel(Parcel source) {
                return new Channel(source);
            }

            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };
    }

    public static class ChannelStyle extends JData implements Parcelable {
        @Expose
        @SerializedName("display_text")
        public String displayText;
        @Expose
        @SerializedName("bg_color")
        public String bgColor;
        @Expose
        @SerializedName("layout_type")
        public int layoutType;
        @Expose
        @SerializedName("bg_image")
        public String bgImage;

        @Override
        public String toString() {
            return "ChannelStyle{" +
                    "displayText='" + displayText + '\'' +
                    ", bgColor='" + bgColor + '\'' +
                    ", layoutType=" + layoutType +
                    ", bgImage='" + bgImage + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayText);
            dest.writeString(bgColor);
            dest.writeInt(layoutType);
            dest.writeString(bgImage);
        }

        /**
         * Private and the only constructor, so Parcel unmarshalling reaches it through CREATOR
         * below. Reads the four fields in writeToParcel's order.
         */
        private ChannelStyle(Parcel source) {
            displayText = source.readString();
            bgColor = source.readString();
            layoutType = source.readInt();
            bgImage = source.readString();
        }

        public static Parcelable.Creator<ChannelStyle> CREATOR = new Parcelable.Creator<ChannelStyle>() {
            public ChannelStyle createFromParcel(Parcel source) {
                return new ChannelStyle(source);
            }

            public ChannelStyle[] newArray(int size) {
                return new ChannelStyle[size];
            }
        };
    }
}
