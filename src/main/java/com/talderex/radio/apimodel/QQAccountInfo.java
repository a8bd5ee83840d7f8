/*
 * Holds an account lookup result: two status codes, a message, and a nested UserInfo with a head
 * image URL and a nickname. Gson fills it from JSON, mapping sub_ret and user_info through
 * @SerializedName. For Android Parcels, the outer object writes its three scalars and then embeds
 * UserInfo with writeParcelable. Both classes expose a public Parcel constructor and a CREATOR
 * that rebuild them in the order they were written.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QQAccountInfo extends JData {

    @Expose
    public int ret;

    @Expose
    @SerializedName ("sub_ret")
    public int subRet;

    @Expose
    public String msg;

    @Expose
    @SerializedName ("user_info")
    public UserInfo userInfo;

    public QQAccountInfo() {
    }

    public QQAccountInfo(Parcel in) {
        this.ret = in.readInt();
        this.subRet = in.readInt();
        this.msg = in.readString();
        // readParcelable reads back the class name that writeParcelable stored, then rebuilds the
        // nested object with UserInfo's CREATOR, found through this class loader.
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    /**
     * Order must match the Parcel constructor: ret, subRet, msg, then userInfo. Inserting a field
     * in one method but not the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ret);
        dest.writeInt(this.subRet);
        dest.writeString(this.msg);
        dest.writeParcelable(userInfo, flags);
    }

    @Override
    public String toString() {
        return "QQAccountInfo{" +
                "ret=" + ret +
                ", subRet=" + subRet +
                ", msg='" + msg + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class UserInfo extends JData {

        @Expose
        public String headimgurl;

        @Expose
        public String nickname;

        public UserInfo() {
        }

        /**
         * Reads headimgurl before nickname, the order writeToParcel uses.
         */
        public UserInfo(Parcel in) {
            this.headimgurl = in.readString();
            this.nickname = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.headimgurl);
            dest.writeString(this.nickname);
        }

        public static Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        @Override
        public String toString() {
            return "UserInfo{" +
                    "headimgurl='" + headimgurl + '\'' +
                    ", nickname='" + nickname + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }



    public static Parcelable.Creator<QQAccountInfo> CREATOR = new Parcelable.Creator<QQAccountInfo>
            () {
        @Override
        public QQAccountInfo createFromParcel(Parcel source) {
            return new QQAccountInfo(source);
        }

        @Override
        public QQAccountInfo[] newArray(int size) {
            return new QQAccountInfo[size];
        }
    };
}
