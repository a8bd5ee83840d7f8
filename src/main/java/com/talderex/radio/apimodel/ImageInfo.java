/*
 * Holds image metadata bound from JSON, namely a file id, height, width, a cover URL and
 * min_border, and carries it across an Android Parcel as two strings around three ints.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageInfo extends JData {

    @Expose
    @SerializedName("file_id")
    public String fileId;

    @Expose
    public int height;

    @Expose
    public int width;

    @Expose
    @SerializedName("cover_url")
    public String coverUrl;

    @Expose
    public int min_border;

    public ImageInfo(){}


    /**
     * The Parcel order is fileId, height, width, min_border, coverUrl, which differs from the
     * declaration order, and only writeToParcel's order matters here. If height 300 and width 200
     * are written, swapping the two reads would give width 300.
     */
    public ImageInfo(Parcel in){
        fileId = in.readString();
        height = in.readInt();
        width = in.readInt();
        min_border = in.readInt();
        coverUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(min_border);
        dest.writeString(coverUrl);
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "fileId='" + fileId + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", min_border=" + min_border +
                ", coverUrl='" + coverUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel in_) {
            return new ImageInfo(in_);
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
