/*
 * Models a channel catalogue as groups of channels, where each channel may carry a display style.
 * Gson fills the tree from JSON keys such as group_id or song_num, and each level also implements
 * Parcelable so the whole tree can pass through an Android Parcel. Channels writes its group list,
 * and each Group writes its channel list followed by its id and name. Each Channel writes its
 * style as a nested Parcelable ahead of its scalar fields. Reading mirrors the writing order at
 * every level and passes each nested type's class loader so the platform can rebuild the elements.
 */
package com.talderex.radio.apimodel;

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

    public Channels() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(groups);
    }

    /**
     * This constructor is private, so a Channels is rebuilt from a Parcel only through CREATOR.
     * The list is created first because readList fills a list it is given.
     */
    private Channels(Parcel in) {
        groups = new ArrayList<Group>();
        in.readList(groups, Group.class.getClassLoader());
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

    public static Parcelable.Creator<Channels> CREATOR = new Parcelable.Creator<Channels>() {
        public Channels createFromParcel(Parcel in_) {
            return new Channels(in_);
        }

        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };

    /**
     * A titled group of channels, with chls as the JSON key of the channel list.
     */
    public static class Group extends JData implements Parcelable {
        @Expose
        public List<Channel> chls;
        @Expose
        @SerializedName("group_id")
        public int groupId;
        @Expose
        @SerializedName("group_name")
        public String groupName;

        public Group(){

        }

        /**
         * Writes the channel list first, then groupId, then groupName, and the Parcel constructor
         * must keep that exact order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(chls);
            dest.writeInt(groupId);
            dest.writeString(groupName);
        }

        /**
         * Mirrors writeToParcel as list, then int, then string. For example, a group with three
         * channels, id 7 and name "Pop" is written as the list, 7, "Pop" and read back into the
         * same fields.
         */
        public Group(Parcel in) {
            chls = new ArrayList<Channel>();
            in.readList(chls, Channel.class.getClassLoader());
            groupId = in.readInt();
            groupName = in.readString();
        }

        @Override
        public String toString() {
            return "Group{" +
                    "chls=" + chls +
                    ", groupId=" + groupId +
                    ", groupName='" + groupName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
            public Group createFromParcel(Parcel in_) {
                return new Group(in_);
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };

    }

    public static class Channel extends JData implements Parcelable {

        public boolean isPlaying = false;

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
        public int id;
        @Expose
        @SerializedName("pro_desc")
        public String proDesc;
        @Expose
        @SerializedName("brand_icon")
        public String brandIcon;
        @Expose
        @SerializedName("brand_logo")
        public String brandLogo;
        @Expose
        @SerializedName("brand_bg_left")
        public String brandBgLeft;
        @Expose
        @SerializedName("brand_bg_right")
        public String brandBgRight;
        @Expose
        public String start;
        @Expose
        public String artist;

        public Channel() {

        }

        /**
         * Each read must match writeToParcel one for one: style, intro, name, songNum, collected,
         * cover, id, then the five strings ending with start. The style is read as a nested
         * Parcelable with ChannelStyle's class loader, so it comes back null when null was
         * written.
         */
        public Channel(Parcel source) {
            style = source.readParcelable(Channels.ChannelStyle.class
                    .getClassLoader());
            intro = source.readString();
            name = source.readString();
            songNum = source.readInt();
            collected =source.readString();
            cover = source.readString();
            id = source.readInt();
            proDesc = source.readString();
            brandIcon = source.readString();
            brandLogo = source.readString();
            brandBgLeft = source.readString();
            brandBgRight = source.readString();
            start = source.readString();

        }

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
                    ", brandLogo='" + brandLogo + '\'' +
                    ", brandBgLeft='" + brandBgLeft + '\'' +
                    ", brandBgRight='" + brandBgRight + '\'' +
                    ", start='" + start + '\'' +
                    ", id=" + id +
                    '}';
        }

        /**
         * writeParcelable stores the style's class name before its fields, which is how
         * readParcelable on the other side finds ChannelStyle.CREATOR. The flags are passed
         * through unchanged.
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
            dest.writeString(brandLogo);
            dest.writeString(brandBgLeft);
            dest.writeString(brandBgRight);
            dest.writeString(start);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
            public Channel createFromParcel(Parcel in_) {
                return new Channel(in_);
            }

            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };

    }

    /**
     * Display hints for a channel: a text, a background colour, a background image and an int
     * layout type that nothing here interprets.
     */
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
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayText);
            dest.writeString(bgColor);
            dest.writeInt(layoutType);
            dest.writeString(bgImage);
        }

        /**
         * This is the only declared constructor and it is private, so a ChannelStyle is rebuilt
         * from a Parcel through CREATOR. It reads the four fields in writeToParcel's order:
         * string, string, int, string.
         */
        private ChannelStyle(Parcel in) {
            displayText = in.readString();
            bgColor = in.readString();
            layoutType = in.readInt();
            bgImage = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<ChannelStyle> CREATOR = new Parcelable.Creator<ChannelStyle>() {
            public ChannelStyle createFromParcel(Parcel in_) {
                return new ChannelStyle(in_);
            }

            public ChannelStyle[] newArray(int size) {
                return new ChannelStyle[size];
            }
        };

    }
}
