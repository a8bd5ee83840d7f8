/*
 * Holds one ad entry that Gson can fill from JSON and that can pass between Android components as
 * a Parcelable. Each field carries @Expose and a @SerializedName that gives its snake_case JSON
 * key. writeToParcel and the private Parcel constructor move the same thirteen fields in one fixed
 * order, so the two must always change together.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DoubanFMAd implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("text")
    public String text;
    @Expose
    @SerializedName("text_align")
    public String textAlign;
    @Expose
    @SerializedName("start_time")
    public long startTime;
    @Expose
    @SerializedName("duration")
    public int duration;
    @Expose
    @SerializedName("text_size")
    public int textSize;
    @Expose
    @SerializedName("text_color")
    public String textColor;
    @Expose
    @SerializedName("background_color")
    public String backgroundColor;
    @Expose
    @SerializedName("image_base64")
    public String imageBase64;
    @Expose
    @SerializedName("uri")
    public String uri;
    @Expose
    @SerializedName("priority")
    public int priority;
    @Expose
    @SerializedName("image_url")
    public String imageUrl;
    @Expose
    @SerializedName("end_time")
    public long endTime;

    /**
     * The platform looks up the Parcelable.Creator by the name CREATOR to rebuild instances, and
     * createFromParcel delegates to the private constructor.
     */
    public static Creator<DoubanFMAd> CREATOR = new Creator<DoubanFMAd>() {
        @Override
        public DoubanFMAd createFromParcel(Parcel source) {
            return new DoubanFMAd(source);
        }

        @Override
        public DoubanFMAd[] newArray(int size) {
            return new DoubanFMAd[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: each write must line up with the read at the same
        // position in the Parcel constructor, or values land in the wrong fields or fail to read.
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeString(this.textAlign);
        dest.writeLong(startTime);
        dest.writeInt(duration);
        dest.writeInt(textSize);
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        dest.writeString(imageBase64);
        dest.writeString(uri);
        dest.writeInt(priority);
        dest.writeString(imageUrl);
        dest.writeLong(endTime);
    }

    /**
     * No-arg constructor for Gson and for callers building an ad by hand; all fields start as null
     * or zero.
     */
    public DoubanFMAd() {

    }

    /**
     * Reads in exactly the order writeToParcel wrote, and writeString/readString carry null
     * strings through unchanged.
     */
    private DoubanFMAd(Parcel source) {
        id = source.readString();
        text = source.readString();
        textAlign = source.readString();
        startTime = source.readLong();
        duration = source.readInt();
        textSize = source.readInt();
        textColor = source.readString();
        backgroundColor = source.readString();
        imageBase64 = source.readString();
        uri = source.readString();
        priority = source.readInt();
        imageUrl = source.readString();
        endTime = source.readLong();
    }

    @Override
    public String toString() {
        // Prints every field, imageBase64 included, so the string can get long when an image is
        // embedded.
        return "DoubanFMAd{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", textAlign='" + textAlign + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", textSize=" + textSize +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", imageBase64='" + imageBase64 + '\'' +
                ", uri='" + uri + '\'' +
                ", priority=" + priority +
                ", imageUrl='" + imageUrl + '\'' +
                ", endTime=" + endTime +
                '}';
    }
}
