/*
 * Holds a membership status result: two status codes, a message, and four groups of values. Each
 * group has an int flag plus a start time and an end time kept as strings. Gson fills the
 * snake_case keys through @SerializedName, and nothing here parses the time strings. writeToParcel
 * and the Parcel constructor carry all fifteen fields in one shared order, and CREATOR links that
 * constructor to Android's Parcel handling.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QQGreenVipInfo extends JData {

    /**
     * ret and subRet are plain ints, so a JSON response missing these keys leaves them at 0.
     */
    @Expose
    public int ret;

    @Expose
    @SerializedName ("sub_ret")
    public int subRet;

    @Expose
    public String msg;

    @Expose
    @SerializedName ("eight_flag")
    public int eightFlag;

    @Expose
    @SerializedName ("eight_start_time")
    public String eightStartTime;

    @Expose
    @SerializedName ("eight_end_time")
    public String eightEndTime;

    @Expose
    @SerializedName ("green_vip_flag")
    public int greenVipFlag;

    @Expose
    @SerializedName ("green_vip_start_time")
    public String greenVipStartTime;

    @Expose
    @SerializedName ("green_vip_end_time")
    public String greenVipEndTime;

    @Expose
    @SerializedName ("super_green_vip_flag")
    public int superGreenVipFlag;

    @Expose
    @SerializedName ("super_green_vip_start_time")
    public String superGreenVipStartTime;

    @Expose
    @SerializedName ("super_green_vip_end_time")
    public String superGreenVipEndTime;

    @Expose
    @SerializedName ("twelve_flag")
    public int twelveFlag;

    @Expose
    @SerializedName ("twelve_start_time")
    public String twelveStartTime;

    @Expose
    @SerializedName ("twelve_end_time")
    public String twelveEndTime;

    public QQGreenVipInfo() {
    }

    /**
     * Within each group the reader takes the end time, then the flag, then the start time, not the
     * declaration order, so that it matches writeToParcel. For example, right after msg it reads
     * eightEndTime, eightFlag and then eightStartTime.
     */
    public QQGreenVipInfo(Parcel in) {
        this.ret = in.readInt();
        this.subRet = in.readInt();
        this.msg = in.readString();
        this.eightEndTime = in.readString();
        this.eightFlag = in.readInt();
        this.eightStartTime = in.readString();
        this.greenVipEndTime = in.readString();
        this.greenVipFlag = in.readInt();
        this.greenVipStartTime = in.readString();
        this.superGreenVipEndTime = in.readString();
        this.superGreenVipFlag = in.readInt();
        this.superGreenVipStartTime = in.readString();
        this.twelveEndTime = in.readString();
        this.twelveFlag = in.readInt();
        this.twelveStartTime = in.readString();

    }

    /**
     * Writes ret, subRet and msg first. Then, for eight, greenVip, superGreenVip and twelve in
     * turn, it writes the end time, flag and start time, 15 values in all. The Parcel constructor
     * must read exactly these values in this order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ret);
        dest.writeInt(this.subRet);
        dest.writeString(this.msg);
        dest.writeString(this.eightEndTime);
        dest.writeInt(this.eightFlag);
        dest.writeString(this.eightStartTime);
        dest.writeString(this.greenVipEndTime);
        dest.writeInt(this.greenVipFlag);
        dest.writeString(this.greenVipStartTime);
        dest.writeString(this.superGreenVipEndTime);
        dest.writeInt(this.superGreenVipFlag);
        dest.writeString(this.superGreenVipStartTime);
        dest.writeString(this.twelveEndTime);
        dest.writeInt(this.twelveFlag);
        dest.writeString(this.twelveStartTime);
    }

    public static Parcelable.Creator<QQGreenVipInfo> CREATOR = new Parcelable.Creator<QQGreenVipInfo>
            () {
        @Override
        public QQGreenVipInfo createFromParcel(Parcel source) {
            return new QQGreenVipInfo(source);
        }

        @Override
        public QQGreenVipInfo[] newArray(int size) {
            return new QQGreenVipInfo[size];
        }
    };

    /**
     * Prints fields in the parcel order rather than the declaration order, so a logged instance
     * lines up with what writeToParcel emits.
     */
    @Override
    public String toString() {
        return "QQGreenVipInfo{" +
                "ret=" + ret +
                ", subRet=" + subRet +
                ", msg='" + msg + '\'' +
                ", eightEndTime='" + eightEndTime + '\'' +
                ", eightFlag=" + eightFlag +
                ", eightStartTime='" + eightStartTime + '\'' +
                ", greenVipEndTime='" + greenVipEndTime + '\'' +
                ", greenVipFlag=" + greenVipFlag +
                ", greenVipStartTime='" + greenVipStartTime + '\'' +
                ", superGreenVipEndTime='" + superGreenVipEndTime + '\'' +
                ", superGreenVipFlag=" + superGreenVipFlag +
                ", superGreenVipStartTime='" + superGreenVipStartTime + '\'' +
                ", twelveEndTime='" + twelveEndTime + '\'' +
                ", twelveFlag=" + twelveFlag +
                ", twelveStartTime='" + twelveStartTime + '\'' +
                '}';
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
