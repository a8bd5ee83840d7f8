/*
 * Wraps a response: an integer r, an error string, and a nested QQMusicInfo read from the
 * qqmusic_info key. Parceling writes r and error, then passes the QQMusicInfo to writeParcelable.
 * The Parcel constructor reads back in that order, and readParcelable rebuilds the nested object
 * through QQMusicInfo's own CREATOR.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QQMusicResponse extends JData {
    @Expose
    public int r;

    @Expose
    public String error;

    @Expose
    @SerializedName ("qqmusic_info")
    public QQMusicInfo qqMusicInfo;

    public QQMusicResponse() {

    }

    public QQMusicResponse(Parcel in) {
        this.r = in.readInt();
        this.error = in.readString();
        this.qqMusicInfo = in.readParcelable(QQMusicInfo.class.getClassLoader());
    }

    /**
     * Order is fixed at r, error, qqMusicInfo. The same flags are passed on, so the nested object
     * is written under the caller's write flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.r);
        dest.writeString(this.error);
        dest.writeParcelable(this.qqMusicInfo, flags);
    }

    @Override
    public String toString() {
        return "QQMusicResponse{" +
                "r=" + r +
                ", error='" + error + '\'' +
                ", qqMusicInfo=" + qqMusicInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<QQMusicResponse> CREATOR = new Parcelable.Creator<QQMusicResponse>() {

        @Override
        public QQMusicResponse createFromParcel(Parcel source) {
            return new QQMusicResponse(source);
        }

        @Override
        public QQMusicResponse[] newArray(int size) {
            return new QQMusicResponse[size];
        }
    };
}
