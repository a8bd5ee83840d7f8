/*
 * Describes the button drawn on an ad: an image or Lottie animation URL plus its size, read from
 * JSON and passed through Parcels. width and height have no SerializedName, so their JSON keys are
 * the field names themselves.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClickButton implements Parcelable {


    public static final Parcelable.Creator<ClickButton> CREATOR = new Parcelable.Creator<ClickButton>() {
        @Override
        public ClickButton createFromParcel(Parcel source) {
            return new ClickButton(source);
        }

        @Override
        public ClickButton[] newArray(int size) {
            return new ClickButton[size];
        }
    };
    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    public int width;

    @Expose
    public int height;

    @Expose
    @SerializedName("lottie_url")
    public String lottieUrl;

    /**
     * Must read imageUrl, width, height and lottieUrl in the same order writeToParcel writes them.
     */
    protected ClickButton(Parcel in) {
        this.imageUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.lottieUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.lottieUrl);
    }
}
