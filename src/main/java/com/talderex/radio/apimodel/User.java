/*
 * Carries a user's profile and listening counts as Gson parses them from the API, and passes part
 * of that data across Android Parcels. writeToParcel and the Parcel constructor handle, in one
 * fixed order: icon, name, id, the three play counts, membership status and expiry, the
 * personal-service flag, the nested info object and desc. The collection, favourite-artist, share
 * and channel counts are not parcelled and arrive as 0.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson leaves counts at 0, strings at null and the flag false when their keys are absent.
 */
public class User extends JData {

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
    public String proStatus; //null 为非会员, mini 为迷你会员
    @Expose
    @SerializedName("pro_expire_date")
    public String proExpireDate;
    @Expose
    @SerializedName("is_personal_service_enabled")
    public boolean isPersonalServiceEnabled;
    @Expose
    @SerializedName("album_collected_count")
    public int albumCollectedCount;
    @Expose
    @SerializedName("programme_collected_num")
    public int programmeCollectedNum;

    @Expose
    @SerializedName("fav_artist_count")
    public int favArtistCount;
    @Expose
    @SerializedName("share_count")
    public int shareCount;
    @Expose
    @SerializedName("channel_collected_num")
    public int channelCollectedNum;
    @Expose
    @SerializedName("desc")
    public String desc;
    /**
     * Nested info object, parcelled with writeParcelable so a null value survives the round trip.
     */
    @Expose
    @SerializedName("qqmusic_info")
    public QQMusicInfo qqMusicInfo;

    public User() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; qqMusicInfo comes before desc on
     * both sides, so moving either one must be mirrored in the other method.
     */
    public User(Parcel in) {
        icon = in.readString();
        name = in.readString();
        userId = in.readString();
        likedNum = in.readInt();
        bannedNum = in.readInt();
        playedNum = in.readInt();
        proStatus = in.readString();
        proExpireDate = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        isPersonalServiceEnabled = in.readByte() != 0;
        qqMusicInfo = in.readParcelable(QQMusicInfo.class.getClassLoader());
        desc = in.readString();
    }

    /**
     * Lets Android rebuild User objects and arrays from a Parcel through the constructor above.
     */
    public static Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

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
        dest.writeByte((byte) (isPersonalServiceEnabled ? 1 : 0));
        dest.writeParcelable(qqMusicInfo, flags);
        dest.writeString(desc);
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
                ", proExpireDate='" + proExpireDate + '\'' +
                ", isPersonalServiceEnabled=" + isPersonalServiceEnabled +
                ", albumCollectedCount=" + albumCollectedCount +
                ", programmeCollectedNum=" + programmeCollectedNum +
                ", favArtistCount=" + favArtistCount +
                ", shareCount=" + shareCount +
                ", channelCollectedNum=" + channelCollectedNum +
                ", qqMusicInfo=" + qqMusicInfo +
                '}';
    }
}
