/*
 * Describes a creator from JSON: id, name, url, picture, intro, timestamps, a follower count,
 * whether the user follows, and a song-list snapshot. Only id, name, url and picture pass through
 * an Android Parcel or the copy constructor. Every other field on such a copy keeps its declared
 * default.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Creator extends JData {
    @Expose
    public String id = "";
    @Expose
    public String name = "";
    @Expose
    public String url = "";
    @Expose
    public String picture = "";
    @Expose
    public String intro = "";
    @Expose
    @SerializedName("create_time")
    public String createTime;
    @Expose
    @SerializedName("publish_time")
    public String publishTime;
    @Expose
    @SerializedName("followed_count")
    public int followedCount = 0;
    @Expose
    @SerializedName("is_followed_by_user")
    public boolean isFollowedByUser = false;

    @SerializedName("song_list_snapshot")
    public EditorSnapshot editorSnapshot;

    /**
     * The class's own type is written fully qualified so it cannot be confused with
     * Parcelable.Creator. createFromParcel goes through the private create helper to reach the
     * private Parcel constructor.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        private com.talderex.radio.apimodel.Creator create(Parcel in) {
            return new com.talderex.radio.apimodel.Creator(in);
        }

        @Override
        public com.talderex.radio.apimodel.Creator createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public com.talderex.radio.apimodel.Creator[] newArray(int size) {
            return new com.talderex.radio.apimodel.Creator[size];
        }
    };

    public Creator() {
    }

    private Creator(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.picture = in.readString();
    }

    /**
     * Copies only the four parcelled fields and shares the same String references. Other fields
     * keep their defaults, so followedCount is 0.
     */
    public Creator(com.talderex.radio.apimodel.Creator creator) {
        this.id = creator.id;
        this.name = creator.name;
        this.url = creator.url;
        this.picture = creator.picture;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.picture);
    }

    @Override
    public String toString() {
        return "Creator{" +
                "id='" + id + '\'' +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * This is a non-static inner class whose fields Gson binds from snake_case keys. coverColor
     * defaults to "" when its key is missing.
     */
    public class EditorSnapshot {
        @SerializedName("cover_color")
        public String coverColor = "";
        public String title;
        @SerializedName("publish_time")
        public String publishTime;
        @SerializedName("publish_time_name")
        public String publishTimeName;
        public Covers covers;
    }
}
