/*
 * Holds a deep link URL plus three lists of tracking URLs for the click, failure and success
 * outcomes. Gson fills these from the JSON keys, and the object is passed between components as a
 * Parcelable.
 */
package com.talderex.radio.ui.fragment.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkInfo implements Parcelable {

    @SerializedName("deeplink_url")
    public String deepLinkUrl;
    @SerializedName("deeplink_clicks")
    public List<String> deepLinkClicks = new ArrayList<>();
    @SerializedName("deeplink_fails")
    public List<String> deepLinkFails = new ArrayList<>();
    @SerializedName("deeplink_success")
    public List<String> deepLinkSuccess = new ArrayList<>();

    public DeepLinkInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misaligns every later field.
     */
    protected DeepLinkInfo(Parcel in) {
        deepLinkUrl = in.readString();
        deepLinkClicks = in.createStringArrayList();
        deepLinkFails = in.createStringArrayList();
        deepLinkSuccess = in.createStringArrayList();
    }

    public static final Creator<DeepLinkInfo> CREATOR = new Creator<DeepLinkInfo>() {
        @Override
        public DeepLinkInfo createFromParcel(Parcel in) {
            return new DeepLinkInfo(in);
        }

        @Override
        public DeepLinkInfo[] newArray(int size) {
            return new DeepLinkInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as null and comes back as null from createStringArrayList. The
        // empty-list defaults above therefore don't survive a parcel round trip of a null list.
        dest.writeString(deepLinkUrl);
        dest.writeStringList(deepLinkClicks);
        dest.writeStringList(deepLinkFails);
        dest.writeStringList(deepLinkSuccess);
    }
}
