/*
 * Holds an open id and token, a buy-guide switch, two integer states and an account info string,
 * all read by Gson from snake_case keys. The Parcel constructor and writeToParcel move the same
 * six values in declaration order, and CREATOR hands that constructor to Android. QQMusicResponse
 * embeds this class as a nested parcelable.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QQMusicInfo extends JData {


    @Expose
    @SerializedName ("open_id")
    public String openId;

    @Expose
    @SerializedName ("open_token")
    public String openToken;

    @Expose
    @SerializedName ("should_guide_to_buy")
    public boolean shouldGuideToBuy;

    @Expose
    @SerializedName ("super_green_state")
    public int superGreenState;

    @Expose
    @SerializedName ("auth_state")
    public int authState;

    @Expose
    @SerializedName ("account_info")
    public String accountInfo;

    public QQMusicInfo() {

    }

    public QQMusicInfo(Parcel in) {
        this.openId = in.readString();
        this.openToken = in.readString();
        this.shouldGuideToBuy = in.readByte() != 0;
        this.superGreenState = in.readInt();
        this.authState = in.readInt();
        this.accountInfo = in.readString();
    }

    /**
     * The boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
     * treats any nonzero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.openId);
        dest.writeString(this.openToken);
        dest.writeByte((byte) (shouldGuideToBuy ? 1 : 0));
        dest.writeInt(this.superGreenState);
        dest.writeInt(this.authState);
        dest.writeString(this.accountInfo);
    }

    @Override
    public String toString() {
        return "QQMusicInfo{" +
                "openId='" + openId + '\'' +
                ", openToken='" + openToken + '\'' +
                ", shouldGuideToBuy=" + shouldGuideToBuy +
                ", superGreenState=" + superGreenState +
                ", authState=" + authState +
                ", accountInfo='" + accountInfo + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and a byte, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<QQMusicInfo> CREATOR = new Parcelable.Creator<QQMusicInfo>() {

        @Override
        public QQMusicInfo createFromParcel(Parcel source) {
            return new QQMusicInfo(source);
        }

        @Override
        public QQMusicInfo[] newArray(int size) {
            return new QQMusicInfo[size];
        }
    };
}
