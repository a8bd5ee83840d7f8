/*
 * Holds a user's profile and play counters. Gson fills it from JSON, with snake_case keys mapped
 * through SerializedName, and a Parcel passes it between Android components.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User extends JData{
    @Expose
    public String icon;
    @Expose
    public String name;
    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("liked_num")
    public int likedNum;
    @Expose
    @SerializedName("banned_num")
    public int bannedNum;
    @Expose
    @SerializedName("played_num")
    public int playedNum;
    @Expose
    @SerializedName("pro_status")
    public String proStatus;
    /**
     * Kept as the raw JSON string; no date parsing is done here.
     */
    @Expose
    @SerializedName("pro_expire_date")
    public String proExpireDate;

    public User() {
    }

    /**
     * Reads icon, name and userId, then likedNum, bannedNum and playedNum, then proStatus and
     * proExpireDate, which is the order writeToParcel writes them. The three counters are all
     * ints, so reordering them would swap the counts with no error.
     */
    public User(Parcel source) {
        icon = source.readString();
        name = source.readString();
        userId = source.readString();
        likedNum = source.readInt();
        bannedNum = source.readInt();
        playedNum = source.readInt();
        proStatus = source.readString();
        proExpireDate = source.readString();
    }

    @Override
    public String toString() {
        return "User{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", likedNum=" + likedNum +
                ", bannedNum=" + bannedNum +
                ", playedNum=" + playedNum +
                ", proStatus='" + proStatus + '\'' +
                ", ProExpireDate='" + proExpireDate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeInt(likedNum);
        dest.writeInt(bannedNum);
        dest.writeInt(playedNum);
        dest.writeString(proStatus);
        dest.writeString(proExpireDate);
    }

    /**
     * Parcel looks up this static field by name to rebuild User objects. newArray only allocates.
     */
    public static Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
