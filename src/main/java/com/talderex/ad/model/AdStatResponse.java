/*
 * Carries a single integer result from a statistics response under the JSON key "r", and can be
 * passed in a Parcel. The only constructor is private and reads from a Parcel, so other code gets
 * instances from CREATOR or by deserialization.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdStatResponse implements Parcelable {
    public static Parcelable.Creator<AdStatResponse> CREATOR =
            new Parcelable.Creator<AdStatResponse>() {
                @Override
                public AdStatResponse createFromParcel(Parcel source) {
                    return new AdStatResponse(source);
                }

                @Override
                public AdStatResponse[] newArray(int size) {
                    return new AdStatResponse[size];
                }
            };

    @Expose
    @SerializedName("r")
    public int response;

    private AdStatResponse(Parcel source) {
        response = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes just the one int that the Parcel constructor reads back.
        dest.writeInt(response);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("adstatresponse:");
        buffer.append("{");
        buffer.append("r:");
        buffer.append(response);
        buffer.append("}");
        return buffer.toString();
    }
}
